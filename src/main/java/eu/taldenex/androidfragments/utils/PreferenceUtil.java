/*
 * Base of PreferenceActivity screens whose subclasses build their preferences in
 * setupSimplePreferencesScreen, called from onPostCreate after the activity's own setup.
 * bindPreferenceSummaryToValue attaches one shared listener to a preference and fires it once with
 * the stored value. The summary is therefore right when the screen first appears and follows every
 * later change.
 */
package eu.taldenex.androidfragments.utils;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

/**
 * Base of the settings screens. setupSimplePreferencesScreen runs once the screen is built.
 */
public abstract class PreferenceUtil extends PreferenceActivity {

    protected abstract void setupSimplePreferencesScreen();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupSimplePreferencesScreen();
    }

    /**
     * Shows the value as the summary: a ringtone by its title, anything else as text.
     */
    private static final Preference.OnPreferenceChangeListener summaryToValueListener =
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Returning true below lets the preference store the new value; the listener
                    // only adjusts the display.
                    String text = value.toString();
                    if (preference instanceof RingtonePreference) {
                        Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(text));
                        // When no ringtone matches the stored URI, the raw text stays as the
                        // summary.
                        if (ringtone != null) {
                            text = ringtone.getTitle(preference.getContext());
                        }
                    }
                    preference.setSummary(text);
                    return true;
                }
            };

    protected void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryToValueListener);
        // The stored value is read with getString, which throws ClassCastException for a key
        // stored as another type, so this suits String-valued preferences only; an unset key shows
        // an empty summary.
        summaryToValueListener.onPreferenceChange(preference, PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), ""));
    }
}
