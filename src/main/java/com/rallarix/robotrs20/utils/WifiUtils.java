/*
 * Answers whether the device is on Wi-Fi right now, judged from ConnectivityManager's active
 * network; every missing piece along the way gives false.
 */
package com.rallarix.robotrs20.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtils {

    /**
     * True only when the active network is Wi-Fi and connected. A null context or no active
     * network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Only the active network counts, so if Wi-Fi is connected while another network type is
        // the active one, the result is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
