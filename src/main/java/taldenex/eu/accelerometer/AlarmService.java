package taldenex.eu.accelerometer;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import java.io.IOException;

/**
 * Foreground service that keeps the CPU awake and watches the accelerometer. Once the countdown
 * panel is gone, a movement on any axis beyond the threshold starts the alarm activity and a
 * looping sound.
 */
public class AlarmService extends Service {
    private final IBinder binder = new AlarmServiceBinder();
    private PowerManager.WakeLock cpuWakeLock;
    private HandlerThread handlerThread;
    private Handler handler;
    private SensorManager sensorManager;
    private Sensor sensor;
    private CountDownTransparent countDownTransparent;
    private float[] referencedValues;
    private int currentDelay;
    private boolean playingNow;
    private SensorEventListener listener;
    private MediaPlayer mediaPlayer;

    private class AlarmServiceBinder extends Binder {
        public AlarmService getService() {
            return AlarmService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // Prevent processor of going sleep mode:
        this.cpuWakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).
                newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Accelerometer_AlarmService");
        // Acquired once here and released once in onDestroy, so it stays held for the whole life
        // of the service.
        cpuWakeLock.acquire();

        // Get high priority thread for sensor data processing:
        this.handlerThread = new HandlerThread("AccelerometerAlarmServiceThreadHandler", Process.THREAD_PRIORITY_AUDIO);
        // The thread must be started before getLooper(), which otherwise returns null. All sensor
        // callbacks run on this thread, not on the main thread.
        this.handlerThread.start();
        Looper serviceLooper = this.handlerThread.getLooper();
        this.handler = new Handler(serviceLooper);

        // Prepare for listening sensor data:
        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        this.sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_REDELIVER_INTENT this same intent comes back after a restart, so the extras
        // are read again. A delay of 0 is SENSOR_DELAY_FASTEST.
        int iconNumber = intent.getIntExtra("iconNumber", R.drawable.bell_red);
        int accSensorDelay = intent.getIntExtra("accSensorDelay", 0);

        // Before you display the User Interface, get the delay:
        this.currentDelay = AlarmSettingsPreference.getAlarmDelay(this);

        // Built before the listener is registered, so onSensorChanged never sees a null countdown.
        this.countDownTransparent = new CountDownTransparent(this.getBaseContext(),
                this.currentDelay, null, new CountDownContent4Alarm(this));

        // A second start replaces the listener of the first one:
        this.sensorManager.unregisterListener(this.listener);
        this.listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The priority is checked on every event and raised again if something lowered it.
                int procesPriority = Process.getThreadPriority(Process.myTid());
                if (procesPriority != Process.THREAD_PRIORITY_AUDIO) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                }

                // While the panel is shown, every event overwrites the reference. The reference is
                // therefore the last sample taken before the panel disappears. The values array is
                // cloned because the framework may reuse it for later events.
                if (AlarmService.this.countDownTransparent.isOnScreen()) {
                    // Before displaying the count down panel, get values for comparison:
                    AlarmService.this.countDownTransparent.calculateAndCountDown(event.timestamp);
                    AlarmService.this.referencedValues = event.values.clone();
                }
                else if (!AlarmService.this.playingNow) {
                    // playingNow latches at true after the first trigger. No further samples are
                    // compared while this service instance lives.
                    AlarmService.this.playingNow = processData(AlarmService.this.referencedValues,
                            event.values, AlarmSettingsPreference.getAlarmThresholdInMeters(AlarmService.this));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor senssor, int accuracy) { }
        };
        // Passing the handler delivers events on the audio-priority thread.
        this.sensorManager.registerListener(this.listener, this.sensor, accSensorDelay, this.handler);



        // In order prevent the android system from clearing this service, we transform the
        // service to be in the foreground. To do it, we show the notification icon.
        // It helps also for the user to know, but this does NOT block user interaction.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(iconNumber).setContentTitle(this.getString(R.string.app_name))
                .setContentText("Alarm...").setTicker("Alarm...");
        // Make this notification a link to the MainActivity:
        Intent notificationIntent = null;

        try {
            notificationIntent = new Intent(this, Class.forName("taldenex.eu.accelerometer.MainActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request code
        // 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        // Switch this service to the foreground:
        this.startForeground(1338, builder.build());

        // Return START_REDELIVER_INTENT so that the system restarts the service with the
        // last intent if it gets killed.
        return START_REDELIVER_INTENT;
    }


    /**
     * Returns true at the first axis where the current value lies strictly outside reference ±
     * threshold. For example, with reference 9.81 and threshold 1.35, values below 8.46 or above
     * 11.16 trigger. Only indices 0 to 2 are read.
     */
    private boolean processData(float[] referencedValues, float[] currentValues, float threshold) {
        boolean ret = false;

        for (int i = 0; i < 3; i++) {
            if (referencedValues[i] < currentValues[i] - threshold || referencedValues[i] > currentValues[i] + threshold) {
                ret = true;
                //start playing alarm:
                playAlarm();
                break;
            }
        }

        return ret;
    }

    private void playAlarm() {
        // Activate the Alarm activity on the top:
        Intent intent = new Intent();
        intent.setClass(this, AlarmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Play alarm SOUND:
        String ringtone = AlarmSettingsPreference.getAlarmRingtone(this);
        Uri ringtoneURI = ringtone.isEmpty() ? null : Uri.parse(ringtone);

        // If the stored value gives no URI (it is empty), the system default alarm, notification
        // and ringtone URIs are tried in that order.
        if (ringtoneURI == null) {
            ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        if (ringtoneURI == null) {
            ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (ringtoneURI == null) {
            ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }


        this.mediaPlayer = new MediaPlayer();
        // STREAM_MUSIC makes the alarm volume follow the media volume.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            this.mediaPlayer.setDataSource(this.getApplicationContext(),
                    ringtoneURI);
            // Loops until the player is released in onDestroy.
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is unregistered before its thread's looper quits, and the wake lock is released
     * last.
     */
    @Override
    public void onDestroy() {
        // Unregister the listener:
        this.sensorManager.unregisterListener(this.listener);

        // Stop the thread:
        this.handlerThread.quit();

        // Disable the count down panel:
        if (this.countDownTransparent != null) {
            this.countDownTransparent.remove();
            this.countDownTransparent = null;
        }

        // In case that the alarm is playing now, release the media player:
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;

        // Deactivate the foreground service ...
        this.stopForeground(true);
        // ... and release the processor wakeLock, so the processor is able to enter sleep mode:
        this.cpuWakeLock.release();
        super.onDestroy();
    }

    /**
     * Matches running services by class name only.
     */
    public static boolean isRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AlarmService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
