/*
 * Three static helpers that share no state: one turns a bitmap into upload text, one builds the
 * gallery request, and one prints a length of time.
 */
package com.rallarix.robotrs20.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.rallarix.robot.utils.Base64Util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Image helpers: a bitmap as a Base64 string for upload, the gallery pick intent, and a media
 * duration as text.
 */
public class BitmapEncoder {

    /**
     * Compresses to JPEG at quality 80 and encodes the bytes as Base64 with no line breaks.
     * A null bitmap gives null.
     */
    public static String encode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes into memory only; the bitmap itself is not changed or recycled here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64Util.encode(out.toByteArray());
    }

    /**
     * Picks one image from the gallery; the chosen image's Uri comes back in the result's data.
     */
    public static Intent getPickPhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Formats a length in milliseconds with a date pattern, read in UTC so that no time zone
     * offset is added. For example 125000 with "mm:ss" gives "02:05".
     */
    public static String formatDuration(long millis, String pattern) {
        // A new formatter is built on every call, and it uses the device locale for its digits and
        // names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A length of a day or more wraps when the pattern has no day field: 90000000 ms (25
        // hours) with "HH:mm:ss" gives "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
