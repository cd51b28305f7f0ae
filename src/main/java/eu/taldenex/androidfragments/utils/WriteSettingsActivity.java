/*
 * Preference screen for file saving, plus static getters that read its options from the default
 * shared preferences, each with a fallback when the key is unset. TextFileToWrite reads the
 * prefix, zip and overwrite values through these getters.
 */
package eu.taldenex.androidfragments.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import eu.taldenex.androidfragments.R;

public class WriteSettingsActivity extends PreferenceUtil {

    @Override
    protected void setupSimplePreferencesScreen() {
        // Only the file name and separator keys get their summary bound.
        addPreferencesFromResource(R.xml.save_file_preferences);

        bindPreferenceSummaryToValue(findPreference("prefkey_default_file"));
        bindPreferenceSummaryToValue(findPreference("prefkey_number_separator"));
    }


    /**
     * Falls back to "default", which becomes the head of names like default__1.txt.
     */
    public static String getFilePrefix(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .getString("prefkey_default_file", "default");
    }

    public static boolean isZipFile(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .getBoolean("prefkey_zip_file", false);
    }

    public static boolean overwriteFile(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .getBoolean("prefkey_overwrite_last_file", false);
    }

	 /**
	  * A single space separates numbers when the key is unset.
	  */
	 public static String getNumberSeparator(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .getString("prefkey_number_separator", " ");
    }

    public static boolean addGPS(Context ctx) {
        return PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .getBoolean("prefkey_gps",false);
    }
}
