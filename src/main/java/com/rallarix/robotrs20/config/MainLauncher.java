/*
 * Opens MainActivity through ActivityStack so that it is left as the only activity.
 */
package com.rallarix.robotrs20.config;

import android.content.Context;

import com.rallarix.robotrs20.activity.MainActivity;
import com.rallarix.robotrs20.utils.ActivityStack;

public class MainLauncher {

    public static void launchMain(Context context) {
        ActivityStack.startActivityAndFinishOthers(MainActivity.class);
    }
}
