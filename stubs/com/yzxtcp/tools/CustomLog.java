/* Stand-in for the video call SDK transport (com.yzxtcp): not served (its service can't be had); only the members this app calls. */
package com.yzxtcp.tools;

import android.util.Log;

public class CustomLog {

    private static final String TAG = "CustomLog";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
