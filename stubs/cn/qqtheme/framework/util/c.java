/* Stand-in for AndroidPicker (cn.qqtheme, screen info): not served; only the members this app calls. */
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * a(context) gives the display metrics (screen size in pixels, density).
 */
public final class c {

    private c() {
    }

    public static DisplayMetrics a(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
