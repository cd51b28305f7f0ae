/*
 * Robolectric tests of the movement alarm driven through MainActivity's menus. Services that are
 * started or stopped are read from the application's shadow, overlay windows from the window
 * manager's shadow, and which services count as running is set with running(). Samples reach the
 * activity through AppTestBase.send, which also runs the main looper so posted work happens before
 * each assertion. Each service built here is created and started by hand from the intent the app
 * asked for.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;

/** The movement alarm: its menu, service, alarm screen and settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTestBase {

    @Test
    public void afterTheCountdownOnlyAMovementBeyondTheThresholdRaisesTheAlarm() throws Exception {
        start();
        // Activating asks for AlarmService with the red bell as its notification icon; the test
        // then builds that service from the captured intent.
        clickMenu(R.id.menu_alarm_activate);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(R.drawable.bell_red, intent.getIntExtra("iconNumber", 0));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The window count before the countdown, so the overlay added next sits at this index.
        int views = windows.getViews().size();
        ServiceController<AlarmService> alarm = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        // Starting the service puts it in the foreground with a notification.
        assertNotNull(shadowOf(alarm.get()).getLastForegroundNotification());
        // The first sample after start shows the countdown at 5 seconds.
        send(1_000_000_000L, 0, 0, 9.81f);
        assertEquals("5 sec...", ((TextView) windows.getViews().get(views).findViewById(R.id.countDownNumber)).getText().toString());

        // Five more samples one second apart reach 6 s; the window count back at its old value
        // shows the countdown overlay was removed.
        for (int s = 1; s <= 5; s++) {
            send(1_000_000_000L + s * 1_000_000_000L, 0, 0, 9.81f);
        }
        assertEquals(views, windows.getViews().size());
        // After the countdown an x change of 1.3 starts no alarm screen, while a z rise of 1.4 at
        // 6.2 s starts AlarmActivity.
        send(6_100_000_000L, 1.3f, 0, 9.81f);
        assertNull(shadowOf(app).getNextStartedActivity());
        send(6_200_000_000L, 0, 0, 9.81f + 1.4f);
        assertEquals(AlarmActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // mediaPlayer is private and read by reflection; AppTestBase registered the default alarm
        // sound with ShadowMediaPlayer so it can play.
        Field player = AlarmService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) player.get(alarm.get());
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(mediaPlayer.isLooping());
        // Ends the service so its player and window are released before the next test.
        alarm.destroy();
    }

    @Test
    public void alarmScreenStopsSnoozesAndKeepsBack() {
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class).setup();
        // Back does not close the alarm screen; it only shows a toast.
        screen.get().onBackPressed();
        assertEquals("Snooze or Stop?", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        screen.get().findViewById(R.id.snooze).performClick();
        // Snooze stops the service and starts it again, then finishes the screen.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());

        screen = Robolectric.buildActivity(AlarmActivity.class).setup();
        screen.get().findViewById(R.id.stop).performClick();
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stop ends the service with no restart.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void runningAlarmShowsDeactivateWhichStopsIt() {
        start();
        // ActivityManager now reports AlarmService as running, so the menu shows the active title
        // and the deactivate item.
        running(AlarmService.class);
        Menu menu = optionsMenu();
        assertEquals(controller.get().getString(R.string.menu_alarm_config_active), menu.findItem(R.id.menu_alarm_config_master).getTitle());
        assertNotNull(menu.findItem(R.id.menu_alarm_deactivate));
        clickMenu(R.id.menu_alarm_deactivate);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void thresholdTypedInGIsStoredInMetersAndShownInG() {
        start();
        // G units are chosen first, so the threshold is typed and shown in G.
        clickMenu(R.id.menu_sensor_units_gravity);
        clickMenu(R.id.menu_alarm_settings);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AlarmSettingsPreference settings = Robolectric.buildActivity(AlarmSettingsPreference.class, intent).setup().get();
        assertEquals("5", settings.findPreference("alarm_delay").getSummary());
        EditTextPreferenceModified threshold = (EditTextPreferenceModified) settings.findPreference("alarm_threshold_value_in_meters");
        // 0.5 typed in G is stored in meters: 0.5 times standard gravity 9.80665 is about 4.903.
        threshold.setText("0.5");
        assertEquals("0.5 G", threshold.getSummary());
        assertEquals(4.903, AlarmSettingsPreference.getAlarmThresholdInMeters(app), 0.001);
        // Empty text keeps the previous stored value and summary.
        threshold.setText("");
        assertEquals("0.5 G", threshold.getSummary());
        assertEquals(4.903, AlarmSettingsPreference.getAlarmThresholdInMeters(app), 0.001);
        ((android.preference.EditTextPreference) settings.findPreference("alarm_delay")).setText("");
        // An empty delay reads back as 5.
        assertEquals(5, (int) AlarmSettingsPreference.getAlarmDelay(app));

        // A new settings screen shows the stored meters converted back to 0.5 in the field.
        settings = Robolectric.buildActivity(AlarmSettingsPreference.class, intent).setup().get();
        assertEquals("0.5", ((EditTextPreferenceModified) settings.findPreference("alarm_threshold_value_in_meters")).getText());
    }
}
