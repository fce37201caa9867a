/* Stand-in for blankj utilcode (log utility): not served; only the members this app calls. */
package com.blankj.utilcode.util;

/**
 * a logs at debug level, b at info level, like LogUtils.a and LogUtils.b.
 */
public final class c {

    private c() {
    }

    public static void a(Object... contents) {
        LogUtils.a(contents);
    }

    public static void b(Object... contents) {
        LogUtils.b(contents);
    }
}
