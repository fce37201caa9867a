/* Stand-in for AndroidPicker (cn.qqtheme, size conversion): not served; only the members this app calls. */
package cn.qqtheme.framework.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * a(context, dp) converts density-independent pixels to whole pixels.
 */
public final class a {

    private a() {
    }

    public static int a(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
