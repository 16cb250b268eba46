package com.nordemex.plex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference関連のユーティリティ.
 */
public class PreferenceUtils {

    /**
     * {@link SharedPreferences}を取得する.
     * @param context Context
     * @return SharedPreferences
     */
    private static SharedPreferences getSp(Context context) {
        // Every key shares the app's default preferences file, so keys must be unique across all
        // callers.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * {@link String}を保存する.
     * @param context Context
     * @param key key
     * @param value value
     */
    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes synchronously, so the calling thread waits for the disk. Its success
        // flag is ignored, and the other setters do the same.
        editor.commit();
    }

    /**
     * {@link String}を取得する.
     * @param context Context
     * @param key key
     * @return value
     */
    public static String getString(Context context, String key) {
        // Returns null when the key has never been saved.
        String value = getSp(context).getString(key, null);
        return value;
    }

    /**
     * {@link int}を保存する.
     * @param context Context
     * @param key key
     * @param value value
     */
    public static void setInt(Context context, String key, int value) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * {@link int}を取得する.
     * @param context Context
     * @param key key
     * @return value
     */
    public static int getInt(Context context, String key) {
        // A missing key reads as 0, the same as a stored 0. SharedPreferences throws
        // ClassCastException if the key holds another type.
        int value = getSp(context).getInt(key, 0);
        return value;
    }

    /**
     * {@link long}を保存する.
     * @param context Context
     * @param key key
     * @param value value
     */
    public static void setLong(Context context, String key, long value) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * {@link long}を取得する.
     * @param context Context
     * @param key key
     * @return value
     */
    public static long getLong(Context context, String key) {
        // A missing key reads as 0L, the same as a stored 0.
        long value = getSp(context).getLong(key, 0);
        return value;
    }

    /**
     * {@link boolean}を保存する.
     * @param context Context
     * @param key key
     * @param value value
     */
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * {@link boolean}を取得する.
     * @param context Context
     * @param key key
     * @return value
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, the same as a stored false.
        boolean value = getSp(context).getBoolean(key, false);
        return value;
    }
}
