/*
 * Passes straight through to WifiUtils, so both classes always give the same answer.
 */
package com.rallarix.robotrs20.utils;

import android.content.Context;

public class NetworkUtils {

    /**
     * Same check as WifiUtils.isWifiConnected.
     */
    public static boolean isWifiConnected(Context context) {
        return WifiUtils.isWifiConnected(context);
    }
}
