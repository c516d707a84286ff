/*
 * Static wrappers that read and write single values in one private preferences file. Every call
 * looks the file up again through the given Context, and every write commits one value with apply.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The robot link's saved settings (robot IP, types, versions) in one preferences file.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "dalmelia_connect";

    /**
     * Android caches the SharedPreferences object per name, so looking it up on every call does
     * not reread the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk later, so a following get sees the new
        // value even before it is saved.
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        // defValue comes back when the key is absent; a key stored with another type makes the
        // getter throw ClassCastException.
        return sp(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
