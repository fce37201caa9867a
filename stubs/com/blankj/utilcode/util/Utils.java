/* Stand-in for blankj utilcode: not served; only the members this app calls. */
package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Holds the application for the utilities that need a Context (toasts, network checks). The
 * app's Application class calls init once at start-up.
 */
public final class Utils {

    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) {
            throw new IllegalStateException("Utils.init(Application) has not been called");
        }
        return app;
    }
}
