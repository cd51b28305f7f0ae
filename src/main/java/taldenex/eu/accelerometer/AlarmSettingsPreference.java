/*
 * Shows the alarm settings screen from an XML resource and adds a threshold field built from
 * EditTextPreferenceModified. That field takes input in the units passed by the launching intent
 * and stores the value in meters under alarm_threshold_value_in_meters. The static getters read
 * the same shared preferences keys. AlarmService uses them for the countdown length, the movement
 * threshold and the ringtone.
 */
package taldenex.eu.accelerometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import eu.taldenex.androidfragments.utils.PreferenceUtil;

public class AlarmSettingsPreference extends PreferenceUtil {
    private int sensorDstUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.alarm_preferences);


        // Try to receive extra data with the intent:
        Intent intent = getIntent();
        // The threshold field is added only when an intent is present. When the units extra is
        // missing, the units fall back to the meters menu id.
        if (intent != null) {
            // Get the measurement units. This is needed to recalculate the new threshold
            this.sensorDstUnits = intent.getIntExtra("sensorDstUnits",
                    R.id.menu_sensor_units_meters);

            PreferenceScreen preferenceScreen =
                    (PreferenceScreen) this.findPreference("master_preference_screen");
            // Create the editable preference (represents the alarm threshold)
            EditTextPreferenceModified editTextPreferenceModified =
                    new EditTextPreferenceModified(this, this.sensorDstUnits);

            // This key must match the one read by getAlarmThresholdInMeters, and the default
            // string matches that getter's fallback. So an untouched setting yields 1.35 both on
            // this screen and in AlarmService.
            editTextPreferenceModified.setKey("alarm_threshold_value_in_meters");
            editTextPreferenceModified.setDefaultValue("1.35");

            editTextPreferenceModified.setTitle(this.getString(R.string.alarm_threshold));
            preferenceScreen.addPreference(editTextPreferenceModified);
        }
    }

    @Override
    protected void setupSimplePreferencesScreen() {
        this.bindPreferenceSummaryToValue(findPreference("alarm_delay"));
        this.bindPreferenceSummaryToValue(findPreference("alarm_ringtone"));
    }

    /**
     * Stored as a string. The default is 5 seconds, also for a cleared or non-numeric value.
     */
    public static Integer getAlarmDelay(Context ctx) {
        String pref = PreferenceManager.getDefaultSharedPreferences(ctx).
                getString("alarm_delay", "5");

        // A stored "10" gives 10, while a value such as "ten" fails to parse, goes to the catch
        // and gives 5.
        try {
            return Integer.parseInt(pref);
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    public static Float getAlarmThresholdInMeters(Context ctx) {
        String pref = PreferenceManager.getDefaultSharedPreferences(ctx).
                getString("alarm_threshold_value_in_meters", "1.35");

        // Unlike getAlarmDelay, a parse failure here is not caught. Values written through
        // EditTextPreferenceModified are the string of a float, because its persistString rejects
        // input that does not parse.
        return Float.parseFloat(pref);
    }

    public static String getAlarmRingtone(Context ctx) {
        // AlarmService.playAlarm parses this string as a URI. If the string is empty there,
        // playAlarm tries the system default alarm, notification and ringtone URIs in turn.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString("alarm_ringtone", "content://settings/system/alarm_alert");
    }
}
