/*
 * Reads and writes typed values in the app-private SharedPreferences file named "config", looking
 * the file up by name on every call. Each put opens an editor, makes one change and commits it
 * synchronously, ignoring the boolean result.
 */
package com.rallarix.robot.utils;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class SharePreUtil {

    public static final String NAME = "config";

    /**
     * Returns defaultStr when the key is absent. Reading a key stored with a different type throws
     * ClassCastException.
     */
    public static String getString(Context context, String key,
                                   String defaultStr) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getString(key, defaultStr);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString(key, value).commit();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key,
                defValue);
    }

    /**
     * defValue is a primitive so that int literals such as 0 widen to it.
     */
    public static Long getLong(Context ctx, String key, long defValue) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(
                key, defValue);
    }
    public static void putLong(Context ctx, String key, long value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putLong(key, value).commit();
    }


    public static void putInt(Context ctx, String key, int value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putInt(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                  .getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * Clears every key in "config", including keys written outside this class.
     */
    public static void deleAll(Context ctx){
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public static void deleShare(Context ctx,String key){
        ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .remove(key).commit();
    }
}
