/* Stand-in for the QR capture library (com.mining.app.zxing): not served, and the camera is a device; only the members this app calls. */
package com.mining.app.zxing.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * The "camera". There is no camera here: its picture is an image file named by the setting
 * "qr_image_path", read from the app's default SharedPreferences
 * (&lt;package&gt;_preferences.xml, key "qr_image_path") or, if that is unset, from the system
 * property "qr_image_path". Opening fails with an IOException (the activity's camera error)
 * when the setting is unset or the file can't be read. Each frame is that file decoded anew.
 *
 * c.a(Context) initialises, c.a() returns the instance, a(SurfaceHolder) opens, b() closes.
 */
public final class c {

    public static final String SETTING_QR_IMAGE_PATH = "qr_image_path";

    private static final int MAX_SIDE = 2048;

    private static c instance;

    private final Context context;
    private volatile File picture;

    private c(Context context) {
        this.context = context;
    }

    public static void a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new application (a restarted process, or the next test) gets a new camera.
        if (instance == null || instance.context != app) {
            instance = new c(app);
        }
    }

    public static c a() {
        return instance;
    }

    /** Opens the camera: finds the picture named by the setting. */
    public void a(SurfaceHolder holder) throws IOException {
        // The holder is never used: nothing is drawn to the surface, while the library's camera
        // manager opens the device camera and shows its preview on this holder.
        String path = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(SETTING_QR_IMAGE_PATH, null);
        if (TextUtils.isEmpty(path)) {
            path = System.getProperty(SETTING_QR_IMAGE_PATH);
        }
        if (TextUtils.isEmpty(path)) {
            throw new IOException("no camera picture: setting " + SETTING_QR_IMAGE_PATH + " is unset");
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("camera picture unreadable: " + path);
        }
        picture = file;
    }

    /** Closes the camera. */
    public void b() {
        picture = null;
    }

    /** The current frame, or null when the camera is closed or the picture can't be decoded. */
    public Bitmap readFrame() {
        File file = picture;
        if (file == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
