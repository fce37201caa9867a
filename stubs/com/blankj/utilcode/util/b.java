/* Stand-in for blankj utilcode (file utility): not served; only the members this app calls. */
package com.blankj.utilcode.util;

import java.io.File;

/**
 * a makes sure a directory exists, creating it and its parents when missing.
 */
public final class b {

    private b() {
    }

    public static boolean a(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }
}
