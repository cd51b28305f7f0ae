/*
 * Starts MainActivity under Robolectric and feeds it accelerometer samples. It then checks what
 * reaches the value labels, the plot and the recording start intent, together with the speed and
 * units choices in the sensor menu. Choices are clicked through the options menu and, where a test
 * restarts, must come back from stored preferences.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CheckBox;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the sensor settings menu: what MainActivity delivers to its consumers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithItsFragmentsAndDeliversSamplesToLabelsAndChart() {
        MainActivity activity = start();
        assertEquals("com.lul.accelerometer", activity.getPackageName());
        // The fragments are found by tag, so these strings must match the tags MainActivity adds
        // them under.
        for (String tag : new String[]{"AlarmFragment", "WriteFileMenuFragmentAccelerometer", "SensorConfigFragment"}) {
            assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        }
        // x=3, y=4, z=0 gives a magnitude of 5, shown with two decimals. Each of the four series
        // gets one point.
        send(1_000_000_000L, 3, 4, 0);
        assertEquals("x:3.00", label(R.id.x_checkbox));
        assertEquals("|V|=5.00", label(R.id.v_checkbox));
        XYPlot plot = activity.findViewById(R.id.mySimpleXYPlot);
        assertEquals(4, plot.getSeriesSet().size());
        for (XYSeries series : plot.getSeriesSet()) {
            assertEquals(1, series.size());
        }
    }

    @Test
    public void unitsGravityAndSpeedChangeWhatIsDeliveredAndSurviveRestart() {
        start();
        clickMenu(R.id.menu_sensor_units_gravity);
        // In Gravity units, a z of GRAVITY_EARTH reads as 1.00, and the plot's range label changes
        // to match.
        send(1_000_000_000L, 0, 0, SensorManager.GRAVITY_EARTH);
        assertEquals("z:1.00", label(R.id.z_checkbox));
        assertEquals("Gravity", ((XYPlot) controller.get().findViewById(R.id.mySimpleXYPlot)).getRangeLabel());

        clickMenu(R.id.menu_sensor_remove_gravity);
        clickMenu(R.id.menu_sensor_speed_normal);
        restart();
        // The filter's running average starts at 0, so the first sample loses a tenth.
        send(2_000_000_000L, 0, 0, SensorManager.GRAVITY_EARTH);
        assertEquals("z:0.90", label(R.id.z_checkbox));
        // The recording start intent carries the speed as a SensorManager delay, the
        // gravity-filter flag, and the units as the menu item id.
        Intent recorder = startRecording();
        assertEquals(SensorManager.SENSOR_DELAY_NORMAL, recorder.getIntExtra("accSensorDelay", -1));
        assertTrue(recorder.getBooleanExtra("removeGravity", false));
        assertEquals(R.id.menu_sensor_units_gravity, recorder.getIntExtra("sensorDstUnits", 0));
    }

    @Test
    public void unknownStoredSpeedAndUnitsFallBackToFastestAndMeters() {
        // Stored values that match no menu item fall back to the fastest speed and to meters, as
        // the checked items show.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sensorSpeed", 99).putInt("sensorUnits", 99).commit();
        start();
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.menu_sensor_speed_fastest).isChecked());
        assertTrue(menu.findItem(R.id.menu_sensor_units_meters).isChecked());
    }

    @Test
    public void speedInfoShowsItsDialog() {
        start();
        clickMenu(R.id.menu_sensor_speed_info);
        // The speed info item shows an AlertDialog whose message is the info text resource.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.sensor_config_dialog_info_text),
                shadowOf(dialog).getMessage().toString());
    }

    /**
     * A value label is the CheckBox's own text.
     */
    private String label(int id) {
        return ((CheckBox) controller.get().findViewById(id)).getText().toString();
    }
}
