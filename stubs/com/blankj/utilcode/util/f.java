/* Stand-in for blankj utilcode (toast utility): not served; only the members this app calls. */
package com.blankj.utilcode.util;

/**
 * a shows a string resource as a short toast.
 */
public final class f {

    private f() {
    }

    public static void a(int resId) {
        g.a(resId);
    }
}
