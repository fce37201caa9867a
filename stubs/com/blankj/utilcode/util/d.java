/* Stand-in for blankj utilcode: not served; only the members this app calls. */
package com.blankj.utilcode.util;

/**
 * b tells whether the device is connected through Wi-Fi.
 */
public final class d {

    private d() {
    }

    public static boolean b() {
        return NetworkUtils.b();
    }
}
