/*
 * Runs the recording path end to end. Starting the write-file service and sending samples writes
 * them to a numbered text file in the storage directory, and stopping shows a snackbar whose
 * action shares the file. The other tests change this path through preferences (separator, zip,
 * overwrite, prefix, GPS) or through the settings screen. They check file names and lines, toasts,
 * notifications and started activities. assertSharesFile checks the chooser intent that both
 * sharing and picking a file start.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;

import eu.taldenex.androidfragments.FilePickerActivity;
import eu.taldenex.androidfragments.utils.WriteSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

/** Recording samples to a file, its settings, sharing a file, and the extra menu item. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTestBase {
    /**
     * Set once per test instance; every file assertion looks in this directory.
     */
    private final File dir = new File(WriteFileService.getStorageFileLong());

    @Test
    public void startAndStopWriteNumberedFilesAndShareOpensChooser() throws Exception {
        start();
        startRecording();
        send(1_000_000_000L, 3, 4, 0);
        send(1_020_000_000L, 3, 4, 0);
        clickMenu(R.id.menu_sensor_speed_game);
        clickMenu(R.id.menu_sensor_units_gravity);
        clickMenu(R.id.menu_sensor_remove_gravity);
        stopRecording();
        // The first recording is numbered 1, with two underscores between the prefix and the
        // number.
        List<String> lines = Files.readAllLines(new File(dir, "default__1.txt").toPath());
        assertEquals("# Accelerometer Data File", lines.get(0));
        // The header records the settings in force at the start: meters and the fastest speed.
        assertTrue(lines.contains("# units set to: m/sec^2"));
        assertTrue(lines.contains("# sensor speed set to:FASTEST"));
        // Each sample line holds x, y, z and the milliseconds since the first sample; 1.02 s minus
        // 1.0 s gives 20.
        assertTrue(lines.contains("3.0 4.0 0.0 0"));
        assertTrue(lines.contains("3.0 4.0 0.0 20"));
        // Changes made while recording are logged as comment lines after the samples already
        // written.
        List<String> changes = lines.subList(lines.indexOf("3.0 4.0 0.0 20") + 1, lines.size());
        assertTrue(changes.contains("# sensor speed set to:GAME"));
        assertTrue(changes.contains("# units set to: Gravity"));
        assertTrue(changes.contains("# gravity  filtered out"));

        View action = controller.get().findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("default__1.txt completed", ((android.widget.TextView)
                controller.get().findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The snackbar's action shares the finished file.
        action.performClick();
        assertSharesFile("default__1.txt");

        // A second recording takes the next number, 2.
        startRecording();
        stopRecording();
        assertTrue(new File(dir, "default__2.txt").exists());
    }

    @Test
    public void settingsScreenChoosesSeparatorAndZip() throws Exception {
        start();
        clickMenu(eu.taldenex.androidfragments.R.id.menu_save_settings);
        // The menu item starts WriteSettingsActivity, and building it from that intent lets the
        // test set its preferences directly.
        Intent settings = shadowOf(app).getNextStartedActivity();
        WriteSettingsActivity screen = Robolectric.buildActivity(WriteSettingsActivity.class, settings).setup().get();
        EditTextPreference separator = (EditTextPreference) screen.findPreference("prefkey_number_separator");
        // A comma separator and a ticked zip box change how the next recording is written.
        separator.setText(",");
        ((CheckBoxPreference) screen.findPreference("prefkey_zip_file")).setChecked(true);

        startRecording();
        send(1_000_000_000L, 3, 4, 0);
        stopRecording();
        // The zip is named after the recording and holds the text file under its own name. Its
        // lines end in CRLF and its numbers are separated by commas.
        try (ZipFile zip = new ZipFile(new File(dir, "default__1.zip"))) {
            String text = new String(zip.getInputStream(zip.getEntry("default__1.txt")).readAllBytes());
            assertTrue(text.contains("\r\n3.0,4.0,0.0,0\r\n"));
        }
    }

    @Test
    public void overwriteKeepsWritingTheLastFile() {
        // With overwrite on, both recordings reuse number 0 and the directory holds just that
        // file.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefkey_overwrite_last_file", true).commit();
        start();
        startRecording();
        stopRecording();
        startRecording();
        stopRecording();
        assertArrayEquals(new String[]{"default__0.txt"}, dir.list());
    }

    @Test
    public void anUnusablePrefixFailsWithoutCrashAndRegexCharactersStillNumberFiles() {
        // A prefix containing a slash cannot be created as a file. Starting shows the failure
        // toast, samples sent afterwards do not crash anything, and stopping shows no snackbar.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefkey_default_file", "a/b").commit();
        start();
        startRecording();
        assertEquals("File saving failed", ShadowToast.getTextOfLatestToast());
        send(1_000_000_000L, 3, 4, 0);
        stopRecording();
        assertNull(controller.get().findViewById(android.support.design.R.id.snackbar_text));

        // + and ( are regex metacharacters. The second recording still reaching number 2 shows
        // that the first file with this prefix was found.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefkey_default_file", "a+b(").commit();
        startRecording();
        stopRecording();
        startRecording();
        stopRecording();
        assertTrue(new File(dir, "a+b(__2.txt").exists());
    }

    @Test
    public void aSecondStartWritesEachSampleOnce() throws Exception {
        start();
        startRecording();
        // A further start command while recording must not make the service write each sample
        // twice.
        recorder.startCommand(0, 2);
        send(1_000_000_000L, 3, 4, 0);
        stopRecording();
        List<String> lines = Files.readAllLines(new File(dir, "default__1.txt").toPath());
        assertEquals(1, lines.stream().filter("3.0 4.0 0.0 0"::equals).count());
    }

    @Test
    public void gpsColumnsCarryTheBroadcastPositionAndTimeOutUnpaid() throws Exception {
        // With GPS on, starting a recording also starts the GPS provider service, and it is the
        // first service started.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefkey_gps", true).commit();
        start();
        startRecording();
        assertEquals("eu.taldenex.gpsprovider", shadowOf(app).getAllStartedServices().get(0).getComponent().getPackageName());
        // The broadcast carries latitude, longitude and accuracy. Idling the main looper delivers
        // it before the next sample arrives.
        app.sendBroadcast(new Intent(WriteFileService.ACTION_NEW_MSG)
                .putExtra(WriteFileService.MSG_LAT, 50.5).putExtra(WriteFileService.MSG_LONG, 19.25)
                .putExtra(WriteFileService.MSG_ACCURACY, 8f));
        shadowOf(Looper.getMainLooper()).idle();
        // The first sample carries the broadcast position. Seven minutes later, 420000 ms, the
        // unpaid GPS option has timed out, which both the line and notification 1338 show.
        send(1_000_000_000L, 3, 4, 0);
        send(1_000_000_000L + 7 * 60 * 1_000_000_000L, 3, 4, 0);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(1338));
        stopRecording();
        String text = new String(Files.readAllBytes(new File(dir, "default__1.txt").toPath()));
        assertTrue(text.contains("3.0 4.0 0.0 0 GPS 50.5 19.25 8.0\r\n"));
        assertTrue(text.contains("3.0 4.0 0.0 420000 GPS: free option timeout\r\n"));
    }

    @Test
    public void pickedFileIsSharedAndMoreFreeOptionsOpensInstallDialog() throws Exception {
        MainActivity activity = start();
        startRecording();
        stopRecording();
        Menu menu = optionsMenu();
        assertTrue(menu.findItem(eu.taldenex.androidfragments.R.id.menu_save_pick_file).isVisible());
        assertTrue(menu.findItem(eu.taldenex.androidfragments.R.id.menu_save_start).isVisible());
        assertNotNull(menu.findItem(R.id.menu_alarm_config_master).getSubMenu().findItem(10));

        // The pick item starts FilePickerActivity, and clicking its first entry finishes it. Its
        // result is handed back to the activity by hand, and the activity then shares the picked
        // file.
        clickMenu(eu.taldenex.androidfragments.R.id.menu_save_pick_file);
        Intent pick = shadowOf(app).getNextStartedActivity();
        ActivityController<FilePickerActivity> picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup();
        shadowOf(picker.get().getListView()).performItemClick(0);
        assertTrue(picker.get().isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        assertSharesFile("default__1.txt");

        // Item 10 in the alarm submenu opens the install dialog. Its positive button starts a
        // details view through posted work, so the looper is idled before the started activity is
        // read.
        clickMenu(10);
        DialogFragment install = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("InstallAnotherApplicationDialogFragment");
        ((AlertDialog) install.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.lul.vibration.monitoring"),
                shadowOf(app).getNextStartedActivity().getData());
    }

    /**
     * Sharing goes through a chooser that wraps a send intent. That intent's stream is a content
     * URI under the accelerometerDir path.
     */
    private void assertSharesFile(String name) {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://eu.taldenex.accelerometer/accelerometerDir/" + name),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
