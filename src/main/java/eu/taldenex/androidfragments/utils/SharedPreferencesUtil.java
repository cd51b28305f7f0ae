/*
 * Reads and writes int values by key in the app's default SharedPreferences.
 */
package eu.taldenex.androidfragments.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Integers in the default shared preferences.
 */
public class SharedPreferencesUtil {

    public static int read(String key, int defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void write(String key, int value, Context context) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
