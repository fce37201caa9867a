/*
 * Obtains the system WifiManager and the current connection info when constructed, keeping both in
 * private fields. The WifiInfo is a snapshot taken once, so later network changes do not update
 * it.
 */
package com.rallarix.robotrs20.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiAdmin {
    private WifiManager wifiManager;// 定义WifiManager对象
    private WifiInfo wifiInfo;// 定义WifiInfo对象

    public WifiAdmin(Context context) {
        // 取得WifiManager对象
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        wifiInfo = wifiManager.getConnectionInfo();
    }

}
