package taldenex.eu.accelerometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.Window;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.SensorEventBuilder;

import billing.BillingStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts MainActivity with an accelerometer in Robolectric's sensor shadow and feeds it samples. */
public abstract class AppTestBase {
    protected SensorManager sensorManager;
    protected Sensor sensor;
    protected ActivityController<MainActivity> controller;
    protected ServiceController<WriteFileService> recorder;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addAccelerometer() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(sensor);
        // The OS's part: the default alarm sound can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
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

    /** The options menu as the action bar builds it, the fragments' items included. */
    protected Menu optionsMenu() {
        MainActivity activity = controller.get();
        Menu menu = new PopupMenu(activity, activity.findViewById(android.R.id.content)).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** A click as the user gives it; ButterKnife's listeners take the next one once the looper runs. */
    protected void click(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickMenu(int id) {
        shadowOf(controller.get()).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OS's part: the services that ActivityManager reports as running. */
    protected void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Save menu "start", with the OS's part: the service is created, bound and started. */
    protected Intent startRecording() {
        recorder = Robolectric.buildService(WriteFileService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WriteFileService.class), recorder.get().onBind(null));
        clickMenu(eu.taldenex.androidfragments.R.id.menu_save_start);
        Intent intent = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(WriteFileService.class.getName())) {
                intent = intent == null ? started : intent;
            }
        }
        recorder.withIntent(intent).startCommand(0, 1);
        running(WriteFileService.class);
        return intent;
    }

    /** Save menu "stop"; the service then ends as the OS would end it. */
    protected void stopRecording() {
        clickMenu(eu.taldenex.androidfragments.R.id.menu_save_stop);
        recorder.destroy();
        running();
    }
}
