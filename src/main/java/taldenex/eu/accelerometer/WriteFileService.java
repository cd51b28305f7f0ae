/*
 * Records accelerometer samples into a text file from a foreground service, optionally tagging
 * each row with the latest GPS fix received by broadcast. onCreate acquires a partial wake lock,
 * starts a background handler thread, opens the output file and writes a commented header.
 * onStartCommand reads the recording options from the intent, logs them as comment lines and
 * registers a sensor listener whose callbacks run on that thread, appending one row per sample.
 * Bound clients reach the instance through the binder and can change delay, filtering and units
 * mid-recording, each change leaving a comment line in the file. onDestroy stops sensor delivery
 * before the thread, then finishes and closes the file and asks the media scanner to index it.
 */
package taldenex.eu.accelerometer;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import eu.taldenex.androidfragments.utils.TextFileToWrite;
import eu.taldenex.androidfragments.utils.ValueFilter3;
import eu.taldenex.androidfragments.utils.WriteSettingsActivity;

import java.io.IOException;
import java.util.Date;

public class WriteFileService extends Service {

    /**
     * Handed to bound clients by onBind, so their calls such as setServiceDelay run on the
     * client's thread, not on the sensor thread.
     */
    private final IBinder binder = new WriteFileServiceBinder();
    /**
     * Acquired without a timeout in onCreate and released in onDestroy, keeping the CPU running
     * while the screen is off so samples keep arriving.
     */
    private PowerManager.WakeLock cpuWakeLock;
    /**
     * The sensor listener is registered with the handler built on this thread's looper, so every
     * sensor callback and row write happens here rather than on the main thread.
     */
    private HandlerThread handlerThread;
    private Looper serviceLooper;
    private Handler handler;
    /**
     * Stays null if opening failed in onCreate; the write helpers and the row writer check for
     * null before writing.
     */
    private TextFileToWrite file;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener listener;
    private String numberSeparator;
    /**
     * Latest fix stored by MyReceiver on the main thread and read by the sensor thread for each
     * row.
     */
    private double latitude;
    private double longtitude;
    private float gpsAccuracy;
    /**
     * False until the first broadcast arrives; until then GPS rows carry a wait marker instead of
     * coordinates.
     */
    private boolean haveGpsInfo;
    /**
     * Read once in onCreate; it decides receiver registration, the extra header columns and
     * whether GPS columns are appended to rows.
     */
    private boolean addGps;
    private MyReceiver myReceiver;
    private boolean gpsBought;
    /**
     * Action that MyReceiver filters on; the fix arrives in the extras under the three keys below.
     */
    public static final String ACTION_NEW_MSG = "eu.taldenex.receiver.alamakota.apud.NEW_MSG";
    public static final String MSG_LAT = "latitude";
    public static final String MSG_LONG = "longtitude";
    public static final String MSG_ACCURACY = "accuracy";
    /**
     * Event timestamp in nanoseconds of the first sample after the latest onStartCommand; zero
     * means not yet set. It anchors the free GPS time limit.
     */
    private long startWritingTime;
    /**
     * Holds an event timestamp in nanoseconds, the reference from which the next row's time
     * difference is measured.
     */
    private long totalTimeMs;
    /**
     * Makes the alarm sound and timeout notification fire at most once per start command.
     */
    private boolean wasTimeout;
    private int accSensorDelay;
    private int sensorDstUnits;
    /**
     * Applied to every sample before rounding; setFiltering switches gravity removal on or off.
     */
    private final ValueFilter3 filter = new ValueFilter3();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to 0, and any matching broadcast sets haveGpsInfo even if
            // it lacks coordinates.
            if (intent.getAction().equals(ACTION_NEW_MSG)){
                 latitude = intent.getDoubleExtra(MSG_LAT, 0);
                 longtitude = intent.getDoubleExtra(MSG_LONG, 0);
                 gpsAccuracy = intent.getFloatExtra(MSG_ACCURACY, 0);
                 haveGpsInfo = true;
            }
        }
    };

    /**
     * Called only when addGps is set, so myReceiver remains null otherwise.
     */
    private void initReceiver(){
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter(ACTION_NEW_MSG);
        registerReceiver(myReceiver, filter);
    }

    private void finishReceiver(){
        // The null check skips unregistering when GPS tagging was off and no receiver was ever
        // registered.
        if (myReceiver != null)
            unregisterReceiver(myReceiver);
    }

    @Override
    public void onCreate() {

        addGps = WriteSettingsActivity.addGPS(this);
        if(addGps){
            initReceiver();

            //start gps service
            Intent gpsIntent = new Intent();
            // Starts the GPS provider in another package by explicit component; its broadcasts of
            // ACTION_NEW_MSG feed MyReceiver.
            gpsIntent.setComponent(new ComponentName("eu.taldenex.gpsprovider",
                    "eu.taldenex.gpsprovider.GpsService"));
            startService(gpsIntent);
        }

        numberSeparator = WriteSettingsActivity.getNumberSeparator(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Accelerometer_WriteFileService");
        cpuWakeLock.acquire();

        // The thread starts at audio priority, and the listener re-applies that priority on each
        // event.
        handlerThread = new HandlerThread("AccelerometerWriteFileServiceThreadHandler",
                Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        serviceLooper = handlerThread.getLooper();
        handler = new Handler(serviceLooper);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Any failure in this block, including a missing accelerometer or a file that cannot be
        // opened, is only printed; the service keeps running with whatever state was reached.
        try {

            file = new TextFileToWrite(this, "accelerometerDir");

            StringBuilder tempBuff = new StringBuilder();
            file.writeln("# Accelerometer Data File");
            file.writeln("# Started @" + new Date());
            file.writeln("#");
            file.writeln("#");
            file.writeln("# sensor Vendor: " + sensor.getVendor());
            file.writeln("# sensor Name: " + sensor.getName());
            file.writeln("# sensor Resolution: " + sensor.getResolution() + "m/sec^2; Max Range: " +
                    sensor.getMaximumRange() + "; Min Delay: " + sensor.getMinDelay() +" microseconds");
            file.writeln("# The sensor's attributes are the result hardware and the Android capabilities.");
            file.writeln("# It means that the Android may not utilize all features provided by the hardware.");
            file.writeln("#");
            file.writeln("# Some devices and Android versions save battery too much so the device may go to sleep.");
            file.writeln("# It just happens after couple of minutes from turning off the scree and it is easy to find it out.");
            file.writeln("#");
            file.writeln("# The following file provides the data from accelerometer in the m/s^2 format.");
            file.writeln("# The diff value is just a time delta between the samples");
            file.writeln("#");
            file.writeln("#");
            file.writeln("# data format:");
            file.writeln("# so we have 4 columns with values separated by the \"" + numberSeparator + "\"");
            // With separator ";" and GPS on, this builds "#
            // X;Y;Z;time_from_previous_sample(ms);GPS;latitude;longtitude;GPS_accuracy_metters".
            tempBuff.append("# X").append(numberSeparator).append("Y").append(numberSeparator).append("Z");
            tempBuff.append(numberSeparator).append("time_from_previous_sample(ms)");
            if(addGps){
                tempBuff.append(numberSeparator).append("GPS");
                tempBuff.append(numberSeparator).append("latitude");
                tempBuff.append(numberSeparator).append("longtitude");
                tempBuff.append(numberSeparator).append("GPS_accuracy_metters");
            }
            file.writeln(tempBuff.toString());

            file.writeln("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so callers can find the output directory without a running service; the directory
     * name matches the one used in onCreate.
     */
    public static String getStorageFileLong(){
        return TextFileToWrite.getStorageDirectory("accelerometerDir");
    }

    /**
     * Maps the four SensorManager delay constants to labels; any other value, such as a period
     * given in microseconds, yields "UNKNOWN SPEED".
     */
    private String getSensorDelay(int sensorSpeed){
        String sensorSpeedDescription;
        switch (sensorSpeed) {
            case SensorManager.SENSOR_DELAY_FASTEST:
                sensorSpeedDescription = "FASTEST";
                break;
            case SensorManager.SENSOR_DELAY_GAME:
                sensorSpeedDescription = "GAME";
                break;
            case SensorManager.SENSOR_DELAY_NORMAL:
                sensorSpeedDescription = "NORMAL";
                break;
            case SensorManager.SENSOR_DELAY_UI:
                sensorSpeedDescription = "UI";
                break;
            default:
                sensorSpeedDescription = "UNKNOWN SPEED";
                break;
        }
        return sensorSpeedDescription;
    }

    /**
     * Does nothing while file is null; write errors are printed and recording continues.
     */
    private void writeSendorDelay(int sensorSpeed){
        try {
            if(file != null)
                file.writeln("# sensor speed set to:" + getSensorDelay(sensorSpeed));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabled gives "# gravity  filtered out" (two spaces, from the empty insert); disabled gives
     * "# gravity NOT filtered out".
     */
    private void writeGravityFilterInfo(boolean isEnabled){
        try {
            if(file != null)
                file.writeln(String.format("# gravity %s filtered out",
                        (isEnabled ? "" : "NOT")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The toast reports whether onCreate managed to open the file.
        Toast.makeText(this, file != null ? "File saving started" : "File saving failed", Toast.LENGTH_LONG).show();

        int iconNumber = intent.getIntExtra("iconNumber", android.R.drawable.ic_menu_save);

        accSensorDelay = intent.getIntExtra("accSensorDelay", SensorManager.SENSOR_DELAY_FASTEST);
        writeSendorDelay(accSensorDelay);

        // The default 0 matches no menu id, so the header then records "errror (unknown)".
        sensorDstUnits = intent.getIntExtra("sensorDstUnits", 0);
        writeSensorUnitsInfo(sensorDstUnits);

        boolean removeGravity = intent.getBooleanExtra("removeGravity", false);
        setFiltering(removeGravity);

        gpsBought = intent.getBooleanExtra("gpsBought", false);

        // Resetting these restarts the free GPS window and allows the alarm to fire again for this
        // start command.
        startWritingTime = 0;
        wasTimeout = false;

        // Removing the previous listener keeps repeated start commands from leaving several
        // listeners writing rows.
        sensorManager.unregisterListener(listener);
        listener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                if(startWritingTime == 0) {
                    startWritingTime = event.timestamp;
                }

                try {
                    int threadPriority = Process.getThreadPriority(Process.myTid());
                    if(threadPriority != Process.THREAD_PRIORITY_AUDIO){
                        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    }

                    float[] values = event.values;
                    values = filter.filter(values[0], values[1], values[2]);
                    // Truncates toward zero to three decimals: 9.80665 becomes 9806.65, then 9806,
                    // then 9.806; -0.12345 becomes -0.123.
                    float valueX = (int)(values[0] * 1000)/1000.f;
                    float valueY = (int)(values[1] * 1000)/1000.f;
                    float valueZ = (int)(values[2] * 1000)/1000.f;

                    // On the very first sample the reference takes the event's own timestamp, so
                    // that row's time difference is 0.
                    if(totalTimeMs == 0){
                        totalTimeMs = event.timestamp;
                    }
                    // Nanoseconds to whole milliseconds, truncated: a gap of 20,500,000 ns writes
                    // 20.
                    long timeDiffMs = (event.timestamp - totalTimeMs)/1000/1000;
                    // A row looks like "0.123;-0.45;9.806;20" with separator ";", before any GPS
                    // columns.
                    String toWriteString =
                            valueX + numberSeparator +
                            valueY + numberSeparator +
                            valueZ + numberSeparator +
                            (totalTimeMs == 0 ? " " : timeDiffMs);

                    // the free GPS option runs out after 5 minutes of writing
                    boolean timeOutGps = false;
                    // Elapsed nanoseconds become whole minutes by integer division, so the limit
                    // trips only at six full minutes: 359 s gives 5 and passes, 360 s gives 6 and
                    // times out.
                    if(!gpsBought && (event.timestamp - startWritingTime)/1000/1000/1000/60 > 5){
                        timeOutGps = true;
                    }

                    if(!wasTimeout && timeOutGps){
                        wasTimeout = true;
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                        showGpsTimeoutNotification(android.R.drawable.stat_sys_warning);
                    }

                    // After the timeout a single text column replaces the fix; before the first
                    // fix "GPS" is followed by a wait marker; otherwise GPS, latitude, longitude
                    // and accuracy follow.
                    if(addGps) {
                        if (timeOutGps) {
                            toWriteString += numberSeparator + "GPS: free option timeout";
                        } else {
                            if (!haveGpsInfo) {
                                toWriteString += numberSeparator + "GPS" + numberSeparator +
                                        " wait for GPS info...";
                            } else {
                                toWriteString += numberSeparator + "GPS" + numberSeparator +
                                        latitude + numberSeparator +
                                        longtitude + numberSeparator + gpsAccuracy;
                            }
                        }
                    }
                    if(file != null)
                        file.writeln(toWriteString);

                    // Advances the reference by the whole-millisecond gap only, so the
                    // sub-millisecond remainder carries into the next row: events at 20.5 ms and
                    // 40.7 ms write 20, then 20 (40.7 minus 20), and the truncated fractions do
                    // not add up to drift.
                    totalTimeMs += (timeDiffMs * 1000)*1000;
                } catch (IOException e) {
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Accuracy changes go into the file as comment lines; any error, including a null
                // file, is caught by the Throwable handler and printed.
                String accuracyStr;
                switch (accuracy) {
                    case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                        accuracyStr = "HIGH";
                        break;
                    case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                        accuracyStr = "MEDIUM";
                        break;
                    case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                        accuracyStr = "LOW";
                        break;
                    default:
                        accuracyStr = "unknown";
                        break;
                }
                try {
                    file.writeln("# Accuracy: " + accuracyStr);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };

        // Passing the handler makes the sensor framework deliver callbacks on handlerThread.
        sensorManager.registerListener(listener, sensor, accSensorDelay, handler);
        showStartWrittingNotification(iconNumber);
        // If the process is killed, the system restarts the service and redelivers this intent, so
        // onCreate writes a fresh header and the options are applied again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Puts the service in the foreground under id 1337; the tap target is looked up by class name,
     * and if that lookup fails the pending intent is built from a null intent.
     */
    public void showStartWrittingNotification(int iconNumber){

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
                .setSmallIcon(iconNumber)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Saving samples...")
                .setTicker("Start saving...");

        Intent notificationIntent = null;
        try {
            notificationIntent = new Intent(this, Class.forName("taldenex.eu.accelerometer.MainActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(contentIntent);
        nb.setOngoing(true);
        startForeground(1337, nb.build());
    }

    /**
     * Uses id 1338 so it appears beside the ongoing foreground notification instead of replacing
     * it, and is not ongoing, so the user can dismiss it.
     */
    public void showGpsTimeoutNotification(int iconNumber) {

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
                .setSmallIcon(iconNumber)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("free GPS timeout")
                .setTicker("free GPS timeout")
                .setOngoing(false);

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(1338, nb.build());
    }

    /**
     * Only a changed value re-registers; the comment is written while the listener is off, so it
     * separates rows taken at the old and new rates.
     */
    public void setServiceDelay(int sensorDelay){
        if(sensorDelay != accSensorDelay){
            accSensorDelay = sensorDelay;
            sensorManager.unregisterListener(listener);
            writeSendorDelay(accSensorDelay);
            sensorManager.registerListener(listener, sensor, accSensorDelay, handler);
        }
    }

    /**
     * Returns null when the file could not be opened.
     */
    public String getFileName(){
        return file != null ? file.getFileName() : null;
    }

    public String getFileDirectory(){
        return file.getFileDirectory();
    }

    public void setFiltering(boolean isEnabled){
        filter.setFiltering(isEnabled);
        writeGravityFilterInfo(isEnabled);
    }

    /**
     * Records the chosen units as a comment line in the file.
     */
    public void setUnits(int id){
        sensorDstUnits = id;
        writeSensorUnitsInfo(id);
    }

    /**
     * The id is compared with the units menu item ids; any other value logs the default
     * description.
     */
    private void writeSensorUnitsInfo(int id){
        try {
            String unitDescription = "errror (unknown)";
            switch (id){
                case R.id.menu_sensor_units_gravity:
                    unitDescription = "Gravity";
                    break;
                case R.id.menu_sensor_units_meters:
                    unitDescription = "m/sec^2";
                    break;
                case R.id.menu_sensor_units_feet:
                    unitDescription = "ft/sec^2";
                    break;
                default:
                    break;
            }
            if(file != null)
                file.writeln("# units set to: " + unitDescription);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        // The listener goes first, then the thread is quit and joined, so no callback can write a
        // row after the file is closed below.
        sensorManager.unregisterListener(listener);
        handlerThread.quit();
        try {
            handlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        stopForeground(true);
        cpuWakeLock.release();
        try {
            if(file != null)
                stopWriting();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //stop gps
        Intent gpsIntent = new Intent();
        gpsIntent.setComponent(new ComponentName("eu.taldenex.gpsprovider",
                "eu.taldenex.gpsprovider.GpsService"));
        stopService(gpsIntent);

        finishReceiver();
        super.onDestroy();
    }

    /**
     * Scans the running services for this class's name; the first match ends the loop.
     */
    public static boolean isRunning(Context context){
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (WriteFileService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * Writes a footer, closes the file, then asks the media scanner to index it; the toast shows
     * the working name with ".zip" or ".txt" depending on the file.
     */
    private void stopWriting() throws IOException {
        file.writeln("");
        file.writeln("# Completed @" + new Date());
        file.close();

        Uri contentUri = Uri.fromFile(file.getFd());
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);

        String postfix = ".txt";
        if(file.isZip())
            postfix = ".zip";
        Toast.makeText(this, file.getWorkingFileName() + postfix , Toast.LENGTH_LONG).show();

    }

    /**
     * Returns the outer service instance, giving bound clients direct method access.
     */
    public class WriteFileServiceBinder extends Binder {
        public WriteFileService getService() {
            return WriteFileService.this;
        }
    }

}
