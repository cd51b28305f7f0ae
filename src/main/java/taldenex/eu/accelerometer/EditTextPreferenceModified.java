package taldenex.eu.accelerometer;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

// This is modified EditTextPreference, which converts numeric value input to meters (persistString)
// and also back (getPersistedString)
class EditTextPreferenceModified extends EditTextPreference {
    /**
     * Used when built through the attribute constructors, which never set units.
     */
    private int sensorDstUnits = R.id.menu_sensor_units_gravity;

    public EditTextPreferenceModified(Context context, int sensorDstUnits) {
        super(context);
        this.sensorDstUnits = sensorDstUnits;
    }

    private EditTextPreferenceModified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private EditTextPreferenceModified(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Input that does not parse as a float is rejected and nothing is stored. The summary shows
     * the value in the chosen units, with no suffix for unknown units. The stored value is in
     * meters.
     */
    @Override
    protected boolean persistString(String value) {
        // Set the summary text:
        float f;
        try {
            f = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return false;
        }
        String val = String.valueOf(f);
        // Add the corresponding unit to summary text. This is a helper for user, to know
        // what value he set up:
        switch (this.sensorDstUnits) {
            case R.id.menu_sensor_units_gravity:
                val += " G";
                break;
            case R.id.menu_sensor_units_meters:
                val += " m/sec^2";
                break;
            case R.id.menu_sensor_units_feet:
                val += " feet/sec^2";
                break;
        }
        this.setSummary(val);

        // Persist the threshold in meters:
        return super.persistString(String.valueOf(Recalculate.recalculateToMeters(f,
                this.sensorDstUnits)));
    }

    /**
     * Converts the stored meters back to the display units for editing. A missing value is treated
     * as 0.
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        String origVal = super.getPersistedString(defaultReturnValue);
        if (origVal == null) {
            origVal = "0";
        }
        float f = Float.parseFloat(origVal);

        return String.valueOf(Recalculate.recalculateFromMeters(f,
                this.sensorDstUnits));
    }
}
