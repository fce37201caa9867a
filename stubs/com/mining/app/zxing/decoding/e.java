/* Stand-in for the QR capture library (com.mining.app.zxing): not served, and the camera is a device; only the members this app calls. */
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Inactivity timer: finishes the activity after five minutes without a scan.
 * a() restarts the count, b() stops it.
 */
public final class e {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher;

    public e(final Activity activity) {
        finisher = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        a();
    }

    public void a() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void b() {
        handler.removeCallbacks(finisher);
    }
}
