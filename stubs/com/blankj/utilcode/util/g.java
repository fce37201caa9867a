/* Stand-in for blankj utilcode (toast utility): not served; only the members this app calls. */
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread, replacing the one still on screen.
 */
public final class g {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private g() {
    }

    public static void a(final CharSequence text) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT);
                current.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }

    public static void a(int resId) {
        a(Utils.getApp().getText(resId));
    }
}
