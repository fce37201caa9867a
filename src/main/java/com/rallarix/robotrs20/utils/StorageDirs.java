/*
 * Names fixed subfolder paths under a "robot" folder and returns the cache folder as a File rooted
 * at Environment.getExternalStorageDirectory(). createDir builds that File and passes it to a
 * library helper before returning it.
 */
package com.rallarix.robotrs20.utils;

import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public class StorageDirs {
    public static final String photoDir = "robot" + File.separator + "photo";
    public static final String videoDir = "robot" + File.separator + "video";

    public static final String cacheDir = "robot" + File.separator + "cache";

    @NonNull
    public static File getCacheDir() {
        return createDir(cacheDir);
    }

    @NonNull
    private static File createDir(String path) {
        File sd = Environment.getExternalStorageDirectory();
        File dir = new File(sd, path);
        com.blankj.utilcode.util.b.a(dir);
        return dir;
    }
}
