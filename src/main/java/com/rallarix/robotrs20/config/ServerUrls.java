/*
 * Resolves the server addresses the app uses from two saved preferences. A non-empty local_server
 * value overrides everything. Otherwise base_url_type, which defaults to 1, selects one of the
 * fixed endpoint sets, and unknown values fall back to the same choice as 1. Each getter reads the
 * preferences again on every call, so a changed setting takes effect on the next call.
 */
package com.rallarix.robotrs20.config;

import android.content.Context;
import android.text.TextUtils;

import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.utils.AppConfig;

public class ServerUrls {

    /**
     * Mutable public fields used for type 2, so code that reassigns them changes what getHost and
     * getBaseUrl return.
     */
    public static String host = "us.server.vendor.example";
    public static String usBaseUrl = "http://us.server.vendor.example:81";

    /**
     * Developer setting "local_server" ("host:httpPort:socketPort"): when set, every server
     * address below points at that one machine instead of the fixed entries.
     */
    private static String[] getLocalServer(Context context) {
        String local = SharePreUtil.getString(context, "local_server", "");
        // The value needs three colon-separated parts. getSocketPort parses the third part as an
        // int, so a non-number there throws NumberFormatException.
        return TextUtils.isEmpty(local) ? null : local.split(":");
    }

    private static String getLocalUrl(Context context) {
        String[] local = getLocalServer(context);
        return local == null ? null : "http://" + local[0] + ":" + local[1];
    }

    public static int getSocketPort(Context context) {
        String[] local = getLocalServer(context);
        // Without an override, the port comes from AppConfig.port.
        return local == null ? AppConfig.port : Integer.parseInt(local[2]);
    }

    public static String getBaseUrl(Context context) {
        if (getLocalUrl(context) != null) {
            return getLocalUrl(context);
        }
        switch (getBaseUrlType(context)) {
            case 0:
                return "http://203.0.113.10:81";
            case 1:
                return "http://server.vendor.example";
            case 2:
                return usBaseUrl;
            case 3:
                return "http://192.168.31.10:80";
            case 4:
                return "http://demo.vendor.example";
            default:
                return "http://server.vendor.example";
        }
    }

    public static String getHost(Context context) {
        if (getLocalServer(context) != null) {
            return getLocalServer(context)[0];
        }
        switch (getBaseUrlType(context)) {
            case 0:
                return "203.0.113.10";
            case 1:
                return "server.vendor.example";
            case 2:
                return host;
            case 3:
                return "192.168.31.10";
            case 4:
                return "demo.vendor.example";
            default:
                return "server.vendor.example";
        }
    }

    public static String getTrReleaseUrl(Context context) {
        if (getLocalUrl(context) != null) {
            return getLocalUrl(context);
        }
        // Types 1, 2, 4 and any unknown value share one release address; only types 0 and 3
        // differ.
        switch (getBaseUrlType(context)) {
            case 0:
                return "http://203.0.113.10:81";
            case 1:
                return "http://tr-release.vendor.example:81";
            case 2:
                return "http://tr-release.vendor.example:81";
            case 3:
                return "http://192.168.31.10:80";
            case 4:
                return "http://tr-release.vendor.example:81";
            default:
                return "http://tr-release.vendor.example:81";
        }
    }

    public static String getResourceUrl(Context context) {
        if (getLocalUrl(context) != null) {
            return getLocalUrl(context);
        }
        // Only types 0 and 3 use the separate resource address; every other type, including
        // unknown ones, uses the default resource host.
        switch (getBaseUrlType(context)) {
            case 0:
            case 3:
                return "http://203.0.113.10:8081";
            default:
                return "http://resource.vendor.example";
        }
    }

    private static int getBaseUrlType(Context context) {
        return SharePreUtil.getInt(context, "base_url_type", 1);
    }
}
