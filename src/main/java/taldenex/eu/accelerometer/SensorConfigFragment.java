/*
 * Runs as a retained fragment with no view and owns the sensor options menu: sample rate, output
 * units and gravity removal. onCreate loads the three settings from the default SharedPreferences.
 * onActivityCreated then pushes them to the host through SensorConfigInterface and registers the
 * fragment with MainActivity, so the host must be both. A menu selection updates the field,
 * notifies the host, invalidates the menu so the check marks are redrawn, and saves the new value.
 * Preferences store small integer codes, and the paired maps translate those codes to and from
 * menu item ids.
 */
package taldenex.eu.accelerometer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class SensorConfigFragment extends Fragment {
    private static final Integer SENSOR_SPEED_FASTEST = 1;
    private static final Integer SENSOR_SPEED_UI = 2;
    private static final Integer SENSOR_SPEED_GAME = 3;
    private static final Integer SENSOR_SPEED_NORMAL = 4;
    private static final Integer SENSOR_SPEED_INFO = 5;
    /**
     * Maps stored speed codes to menu item ids; id2PrefSpeedMap below is its exact inverse and the
     * two must be kept in step.
     */
    static final HashMap<Integer, Integer> pref2IdSpeedMap = new HashMap<>();
    static {
        pref2IdSpeedMap.put(SENSOR_SPEED_FASTEST, R.id.menu_sensor_speed_fastest);
        pref2IdSpeedMap.put(SENSOR_SPEED_UI, R.id.menu_sensor_speed_ui);
        pref2IdSpeedMap.put(SENSOR_SPEED_GAME, R.id.menu_sensor_speed_game);
        pref2IdSpeedMap.put(SENSOR_SPEED_NORMAL, R.id.menu_sensor_speed_normal);
        pref2IdSpeedMap.put(SENSOR_SPEED_INFO, R.id.menu_sensor_speed_info);
    }
    static final HashMap<Integer, Integer> id2PrefSpeedMap = new HashMap<>();
    static {
        id2PrefSpeedMap.put(R.id.menu_sensor_speed_fastest, SENSOR_SPEED_FASTEST);
        id2PrefSpeedMap.put(R.id.menu_sensor_speed_ui, SENSOR_SPEED_UI);
        id2PrefSpeedMap.put(R.id.menu_sensor_speed_game, SENSOR_SPEED_GAME);
        id2PrefSpeedMap.put(R.id.menu_sensor_speed_normal, SENSOR_SPEED_NORMAL);
        id2PrefSpeedMap.put(R.id.menu_sensor_speed_info, SENSOR_SPEED_INFO);
    }

    private static final Integer SENSOR_UNIT_METERS = 1;
    private static final Integer SENSOR_UNIT_GRAVITY = 2;
    private static final Integer SENSOR_UNIT_FEET = 3;
    /**
     * Maps stored unit codes to menu item ids; id2PrefUnitMap is its inverse.
     */
    static final HashMap<Integer, Integer> pref2IdUnitMap = new HashMap<>();
    static {
        pref2IdUnitMap.put(SENSOR_UNIT_METERS, R.id.menu_sensor_units_meters);
        pref2IdUnitMap.put(SENSOR_UNIT_GRAVITY, R.id.menu_sensor_units_gravity);
        pref2IdUnitMap.put(SENSOR_UNIT_FEET, R.id.menu_sensor_units_feet);
    }
    static final HashMap<Integer, Integer> id2PrefUnitMap = new HashMap<>();
    static {
        id2PrefUnitMap.put(R.id.menu_sensor_units_meters, SENSOR_UNIT_METERS);
        id2PrefUnitMap.put(R.id.menu_sensor_units_gravity, SENSOR_UNIT_GRAVITY);
        id2PrefUnitMap.put(R.id.menu_sensor_units_feet, SENSOR_UNIT_FEET);
    }
    /**
     * Holds a menu item id, not a SensorManager delay; getSpeed converts it when the host is told.
     */
    private int sensorSpeed = R.id.menu_sensor_speed_fastest;
    private boolean removeGravity;
    private int sensorUnits = R.id.menu_sensor_units_meters;

    /**
     * When set, the remove-gravity menu item is shown disabled.
     */
    private boolean rmsMode;


    public SensorConfigFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded settings and rmsMode across activity recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        sensorSpeed = readSensorSpeedFromPrefs(sharedPreferences);
        removeGravity = sharedPreferences.getBoolean("removeGravity", false);
        sensorUnits = readSensorUnitsFromPrefs(sharedPreferences);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout; the fragment only contributes menu items.
        return null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sensor_config, menu);

        menu.findItem(R.id.menu_sensor_remove_gravity).setChecked(removeGravity);
        // sensorSpeed and sensorUnits are menu item ids, so they can be passed straight to
        // findItem to check the current choice.
        menu.findItem(sensorSpeed).setChecked(true);
        menu.findItem(sensorUnits).setChecked(true);
        menu.findItem(R.id.menu_sensor_remove_gravity).setEnabled(!rmsMode);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Needs an attached activity; invalidating makes onCreateOptionsMenu run again and apply the
     * new enabled state.
     */
    public void setRmsMode(boolean rms) {
        rmsMode = rms;
        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        switch (id){
            case R.id.menu_sensor_speed_fastest:
            case R.id.menu_sensor_speed_game:
            case R.id.menu_sensor_speed_ui:
            case R.id.menu_sensor_speed_normal:
                ((SensorConfigInterface)activity).setSensorSpeed(getSpeed(id));
                sensorSpeed = id;
                activity.supportInvalidateOptionsMenu();
                writeSensorSpeedToPrefs(sensorSpeed);
                break;
            case R.id.menu_sensor_speed_info:
                // The info item only shows a dialog and leaves the chosen speed unchanged.
                showSpeedInfo();
                break;
            case R.id.menu_sensor_units_meters:
            case R.id.menu_sensor_units_gravity:
            case R.id.menu_sensor_units_feet:
                // Reselecting the current unit returns early, so the host is not notified and
                // nothing is written.
                if(sensorUnits == id) {
                    break;
                }
                sensorUnits = id;
                ((SensorConfigInterface)getActivity()).setUnits(sensorUnits);
                activity.supportInvalidateOptionsMenu();
                writeSensorUnitsToPrefs(sensorUnits);
                break;
            case R.id.menu_sensor_remove_gravity:
                // Each tap toggles the flag, and the host receives the new value with save set to
                // true.
                removeGravity = !removeGravity;
                ((SensorConfigInterface)getActivity()).setRemoveGravity(removeGravity, true);
                activity.supportInvalidateOptionsMenu();
                writeRemoveGravityToPrefs(removeGravity);
                break;
            default:
                // Items outside this menu are passed to the superclass, and its result is
                // returned.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void showSpeedInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String msg = getActivity().getString(R.string.sensor_config_dialog_info_text);
        builder.setTitle(getActivity().getString(R.string.sensor_config_dialog_info_title))
                .setMessage(msg).setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Turns a speed menu id into a SensorManager delay constant; any other id, including the info
     * item, yields 0.
     */
    private int getSpeed(int id) {
        int speed = 0;
        switch(id) {
            case R.id.menu_sensor_speed_fastest:
                speed = SensorManager.SENSOR_DELAY_FASTEST;
                break;
            case R.id.menu_sensor_speed_game:
                speed = SensorManager.SENSOR_DELAY_GAME ;
                break;
            case R.id.menu_sensor_speed_ui:
                speed = SensorManager.SENSOR_DELAY_UI ;
                break;
            case R.id.menu_sensor_speed_normal:
                speed = SensorManager.SENSOR_DELAY_NORMAL ;
                break;
        }
        return speed;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SensorConfigInterface)getActivity()).setRemoveGravity(removeGravity, true);
        ((SensorConfigInterface)getActivity()).setSensorSpeed(getSpeed(sensorSpeed));
        ((SensorConfigInterface)getActivity()).setUnits(sensorUnits);
        ((MainActivity)getActivity()).setSensorConfigFragment(this);
    }

    /**
     * Translates the stored code back to a menu id, for example 3 to the game item; a code missing
     * from pref2IdSpeedMap falls back to fastest.
     */
    private int readSensorSpeedFromPrefs(SharedPreferences sharedPreferences) {
        int prefSpeed = sharedPreferences.getInt("sensorSpeed", SENSOR_SPEED_FASTEST);
        Integer v = pref2IdSpeedMap.get(prefSpeed);
        if(v == null)
            return R.id.menu_sensor_speed_fastest;
        return v;
    }

    private void writeRemoveGravityToPrefs(boolean removeGravity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("removeGravity", removeGravity);
        editor.apply();
    }

    private void writeSensorSpeedToPrefs(int speed) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        writeSensorSpeedToPrefs(editor, speed);

        editor.apply();
    }

    @SuppressWarnings("SameParameterValue")
    private void writeSensorSpeedToPrefs(SharedPreferences.Editor editor, int speed) {
        // speed must be a key of id2PrefSpeedMap; any other id makes get return null, and unboxing
        // it for putInt throws.
        editor.putInt("sensorSpeed", id2PrefSpeedMap.get(speed));
    }

    /**
     * Translates the stored unit code to a menu id; any value that is not a key of pref2IdUnitMap
     * falls back to meters.
     */
    private int readSensorUnitsFromPrefs(SharedPreferences sharedPreferences) {
        int prefUnits = sharedPreferences.getInt("sensorUnits", R.id.menu_sensor_units_meters);
        Integer v = pref2IdUnitMap.get(prefUnits);
        if(v == null)
            return R.id.menu_sensor_units_meters;
        return v;
    }

    private void writeSensorUnitsToPrefs(int units) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        writeSensorUnitsToPrefs(editor, units);

        editor.apply();
    }

    @SuppressWarnings("SameParameterValue")
    private void writeSensorUnitsToPrefs(SharedPreferences.Editor editor, int units) {
        // units must be a key of id2PrefUnitMap, or the unboxed null throws.
        editor.putInt("sensorUnits", id2PrefUnitMap.get(units));
    }
}
