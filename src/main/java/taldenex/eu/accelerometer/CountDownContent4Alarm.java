package taldenex.eu.accelerometer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Countdown panel drawn as a system overlay window. Constructing it shows it, and remove() must be
 * called exactly once to detach it.
 */
public class CountDownContent4Alarm implements CountDownContentInterface {
    private final View countDown;
    private final TextView countDownNumber;
    private final WindowManager windowManager;

    public CountDownContent4Alarm(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countDown = layoutInflater.inflate(R.layout.alarm_countdown_panel, null);
        this.countDownNumber = (TextView) countDown.findViewById(R.id.countDownNumber);

        // To be able to display the count down panel in the middle of the screen and
        // also on the top of all our activities:
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The overlay type draws above all activities. The flags pass touches outside the panel on
        // to the windows behind.
        WindowManager.LayoutParams parameters = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        parameters.gravity = Gravity.CENTER;

        this.windowManager.addView(this.countDown, parameters);
    }

    @Override
    public void setValue(final int number) {
        // By default, Services can not modify UI - it is thrown to the AndroidUI thread. For view
        // update, the post method is used:
        this.countDownNumber.post(new Runnable() {
            @Override
            public void run() {
                CountDownContent4Alarm.this.setLabel(number);
            }
        });
    }


    @Override
    public void remove() {
        this.windowManager.removeView(this.countDown);
    }

    private void setLabel(int sec) {
        this.countDownNumber.setText(sec + " sec...");
    }

}
