/* Stand-in for blankj utilcode: not served; only the members this app calls. */
package com.blankj.utilcode.util;

/**
 * Short toast of a text or a string resource, shown on the main thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void a(CharSequence text) {
        g.a(text);
    }

    public static void a(int resId) {
        g.a(resId);
    }
}
