/* Stand-in for blankj utilcode: not served; only the members this app calls. */
package com.blankj.utilcode.util;

import android.util.Log;

/**
 * Logging through android.util.Log: a is debug, b info, c warning, d error. With two or more
 * contents the first one is the tag; otherwise the calling class's simple name is.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void a(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void b(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void c(Object... contents) {
        log(Log.WARN, contents);
    }

    public static void d(Object... contents) {
        log(Log.ERROR, contents);
    }

    private static void log(int priority, Object[] contents) {
        String tag;
        int first = 0;
        // With two or more contents this stub takes the first one as the tag, while blankj's
        // LogUtils logs every content under its configured tag and leaves tags to its separate
        // tag-taking methods.
        if (contents != null && contents.length > 1) {
            tag = String.valueOf(contents[0]);
            first = 1;
        } else {
            String name = "LogUtils";
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                if (!e.getClassName().startsWith("com.blankj.utilcode.")) {
                    name = e.getClassName();
                    break;
                }
            }
            tag = name.substring(name.lastIndexOf('.') + 1);
            int inner = tag.indexOf('$');
            if (inner > 0) {
                tag = tag.substring(0, inner);
            }
        }
        StringBuilder msg = new StringBuilder();
        if (contents == null) {
            msg.append("null");
        } else {
            for (int i = first; i < contents.length; i++) {
                if (i > first) {
                    msg.append(' ');
                }
                msg.append(contents[i]);
            }
        }
        Log.println(priority, tag, msg.toString());
    }
}
