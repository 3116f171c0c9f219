/*
 * Wraps the app's default SharedPreferences behind static string and boolean getters and setters.
 * Every method dereferences the field that init sets, so any call before init throws
 * NullPointerException.
 */
package com.cytano.youhuobusiness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写；先在 Application 中 init。
 */
public class PrefUtils {

    /**
     * Shared by all callers and null until init runs.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value is visible to getString
        // at once.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
