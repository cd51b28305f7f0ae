/*
 * Central activity that listens to the accelerometer while resumed. Each reading passes through
 * ValueFilter3 and Recalculate, gets a magnitude, and the four values go to every registered
 * SampleConsumer. Fragments add and remove themselves as consumers, and the chart, alarm and
 * config fragments are handed in through setters. SensorConfigInterface calls forward settings to
 * whichever of those fragments is present and to the write-file fragment. rmsCalculationStarted
 * switches gravity removal, the config menu and the chart for the length of an RMS run.
 */
package taldenex.eu.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import billing.BillingStandIn;
import eu.taldenex.androidfragments.AFragmentsActivity;
import eu.taldenex.androidfragments.utils.ValueFilter3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the accelerometer listener and hands each sample, filtered and converted to the chosen
 * units, to every registered SampleConsumer. Settings from SensorConfigFragment are passed on to
 * the chart, the alarm and the recorder.
 */
public class MainActivity extends AFragmentsActivity implements SensorConfigInterface,
        RmsCalculationListener, SensorEventListener {
    private static final String WRITE_FILE_FRAGMENT = "WriteFileMenuFragmentAccelerometer";

    /**
     * Copy-on-write lets consumers add or remove themselves while onSensorChanged iterates; each
     * loop works on a snapshot and cannot throw ConcurrentModificationException.
     */
    private final List<SampleConsumer> sampleConsumers = new CopyOnWriteArrayList<>();
    private final ValueFilter3 filter = new ValueFilter3();
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean listening;
    /**
     * Defaults in force until the config fragment pushes the saved settings.
     */
    private int sensorSpeed = SensorManager.SENSOR_DELAY_FASTEST;
    private int sensorUnits = R.id.menu_sensor_units_meters;
    /**
     * The user's choice; the RMS measurement removes gravity for its own run without changing it.
     */
    private boolean removeGravity;

    private AccChartFragment accChartFragment;
    private AlarmFragment alarmFragment;
    private SensorConfigFragment sensorConfigFragment;
    private WriteFileMenuFragmentAccelerometer writeFileMenuFragment;

    public static boolean isRmsPurchased() {
        return BillingStandIn.isPurchased(BillingStandIn.RMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The headless fragments give the menus. SensorConfigFragment comes last, so the others
        // are attached when it pushes the saved settings.
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the headless fragments, so they are
        // looked up by tag rather than added twice; the write-file fragment decides for all three.
        // It is set on every path through onCreate, which is why the setters below use it without
        // a null check.
        writeFileMenuFragment = (WriteFileMenuFragmentAccelerometer) fm.findFragmentByTag(WRITE_FILE_FRAGMENT);
        if (writeFileMenuFragment == null) {
            writeFileMenuFragment = new WriteFileMenuFragmentAccelerometer();
            fm.beginTransaction()
                    .add(new AlarmFragment(), "AlarmFragment")
                    .add(writeFileMenuFragment, WRITE_FILE_FRAGMENT)
                    .add(new SensorConfigFragment(), "SensorConfigFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // registerListener returns false when the sensor is missing or cannot be registered;
        // listening records this so setSensorSpeed re-registers only while samples can arrive.
        listening = sensorManager.registerListener(this, sensor, sensorSpeed);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no samples reach the consumers while paused.
        sensorManager.unregisterListener(this);
        listening = false;
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Filtering works on the raw values in m/s², and only then are they converted to the units
        // chosen by menu id.
        float[] values = Recalculate.recalculateFromMeters(
                filter.filter(event.values[0], event.values[1], event.values[2]), sensorUnits);
        // Magnitude in the same units; example (3, 0, 4) gives 5.
        float v = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
        for (SampleConsumer consumer : sampleConsumers) {
            consumer.addSample(event.timestamp, values[0], values[1], values[2], v);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void addSampleConsumer(SampleConsumer consumer) {
        // A repeated add is ignored, so a consumer gets each sample once.
        if (!sampleConsumers.contains(consumer)) {
            sampleConsumers.add(consumer);
        }
    }

    public void removeSampleConsumer(SampleConsumer consumer) {
        sampleConsumers.remove(consumer);
    }

    public void lineVisibilityChanged(int lineBits) {
        if (accChartFragment != null) {
            accChartFragment.lineVisibilityChanged(lineBits);
        }
    }

    /**
     * save marks the user's own choice, which is kept and told to the recorder.
     */
    @Override
    public void setRemoveGravity(boolean removeGravity, boolean save) {
        // The filter follows every call, while the stored choice and the recorder change only when
        // save is true.
        filter.setFiltering(removeGravity);
        if (save) {
            this.removeGravity = removeGravity;
            writeFileMenuFragment.setAccSensorRemoveGravity(removeGravity);
        }
    }

    @Override
    public void setSensorSpeed(int sensorSpeed) {
        this.sensorSpeed = sensorSpeed;
        // The rate can only change through re-registration; while paused this is skipped because
        // onResume registers with the new speed.
        if (listening) {
            sensorManager.unregisterListener(this);
            sensorManager.registerListener(this, sensor, sensorSpeed);
        }
        // The recorder is told the speed even while the sensor is not listening.
        writeFileMenuFragment.setAccSensorDelay(sensorSpeed);
    }

    @Override
    public void setUnits(int sensorUnits) {
        this.sensorUnits = sensorUnits;
        if (accChartFragment != null) {
            accChartFragment.setAccSensorUnits(sensorUnits);
        }
        if (alarmFragment != null) {
            alarmFragment.setAccSensorUnits(sensorUnits);
        }
        writeFileMenuFragment.setAccSensorUnits(sensorUnits);
    }

    /**
     * While the RMS runs, gravity is removed, its menu item is disabled and the chart pauses.
     */
    @Override
    public void rmsCalculationStarted(boolean started) {
        // A running RMS forces gravity removal; when it ends the user's stored choice comes back.
        // Example: choice off, start gives on, stop gives false || false, so off. save is false,
        // so the recorder keeps the user's setting.
        setRemoveGravity(started || removeGravity, false);
        if (sensorConfigFragment != null) {
            sensorConfigFragment.setRmsMode(started);
        }
        if (accChartFragment != null) {
            accChartFragment.stopPloting(started);
        }
    }

    /**
     * Each setter may leave its field null until called; every forwarder above checks for null
     * before use.
     */
    public void setAccChartFragment(AccChartFragment accChartFragment) {
        this.accChartFragment = accChartFragment;
    }

    public void setAlarmFragment(AlarmFragment alarmFragment) {
        this.alarmFragment = alarmFragment;
    }

    public void setSensorConfigFragment(SensorConfigFragment sensorConfigFragment) {
        this.sensorConfigFragment = sensorConfigFragment;
    }
}
