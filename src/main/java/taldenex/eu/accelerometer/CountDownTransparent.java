/*
 * Counts down whole seconds using sensor event timestamps instead of a timer. Each new value is
 * pushed to a CountDownContentInterface display, and the display is removed at zero. The caller
 * passes every event's timestamp to calculateAndCountDown and checks isOnScreen to know whether
 * the countdown is still running, as AlarmService does while it captures reference values.
 */
package taldenex.eu.accelerometer;

import android.content.Context;
import android.widget.Toast;

public class CountDownTransparent {
    private final Context context;
    private final String finishMessage;
    private CountDownContentInterface content;
    private int secondsLeft;
    private Long firstTimeStamp;

    public CountDownTransparent(Context context, int initValue, String finishMessage,
                                CountDownContentInterface content) {
        this.content = content;
        this.secondsLeft = initValue;
        this.finishMessage = finishMessage;
        this.context = context;

        content.setValue(this.secondsLeft);
    }

    /**
     * Returns true once the count reaches zero or below, after the display is removed. The display
     * still receives the final value first.
     */
    public boolean countDown() {
        boolean ret = false;
        this.secondsLeft--;
        this.content.setValue(this.secondsLeft);
        if (secondsLeft <= 0) {
            this.remove();
            ret = true;
        }
        return ret;
    }

    public boolean isOnScreen() {
        return secondsLeft > 0;
    }

    public void remove() {
        // A second call after the content has been cleared does nothing. This happens when
        // AlarmService.onDestroy runs after the count has already finished.
        if (this.content != null) {
            this.content.remove();
        }
        this.content = null;
    }

    public boolean calculateAndCountDown(long currentTimestamp) {
        boolean ret = false;

        // The first event only sets the anchor time; seconds are counted from the second event on.
        if (this.firstTimeStamp == null) {
            this.firstTimeStamp = currentTimestamp;
        }
        else {
            long timeStampDiff = currentTimestamp - this.firstTimeStamp;
            // Timestamps are in nanoseconds. With the anchor at 0 and an event at 1.3e9, one
            // second is counted and the anchor moves to 1e9, so the extra 0.3 s carries over to
            // the next second instead of being lost.
            if (timeStampDiff >= 1000000000) {
                boolean finished = this.countDown();
                if (finished) {
                    this.firstTimeStamp = null;

                    if (this.finishMessage != null) {
                        Toast.makeText(this.context, this.finishMessage, Toast.LENGTH_LONG).show();
                    }
                    ret = true;
                }
                else {
                    this.firstTimeStamp += 1000000000;
                }
            }

        }

        return ret;
    }
}
