package taldenex.eu.accelerometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import billing.BillingStandIn;

/** Starts MainActivity with an accelerometer in Robolectric's sensor shadow and feeds it samples. */
public abstract class AppTestBase {
    protected SensorManager sensorManager;
    protected Sensor sensor;
    protected ActivityController<MainActivity> controller;

    @Before
    public void addAccelerometer() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(sensor);
    }

    @After
    public void unpaid() {
        BillingStandIn.setPurchasedForTest(BillingStandIn.RMS, false);
        BillingStandIn.setPurchasedForTest(BillingStandIn.GPS, false);
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    protected void send(long timestampNs, float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, z})
                        .setTimestamp(timestampNs).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickMenu(int id) {
        MainActivity activity = controller.get();
        activity.onCreateOptionsMenu(new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu());
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
