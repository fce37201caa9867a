/* Stand-in for blankj utilcode: not served; only the members this app calls. */
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks through ConnectivityManager: a is any network connected, b is Wi-Fi
 * connected.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean a() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean b() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
