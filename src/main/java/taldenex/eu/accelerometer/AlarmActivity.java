/*
 * Alarm screen whose stop and snooze buttons, wired from the layout, both stop AlarmService, and
 * snooze starts it again right away. Either button closes the screen, and Back only shows a
 * prompt, so a choice must be made.
 */
package taldenex.eu.accelerometer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class AlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(AlarmActivity.this, "Snooze or Stop?", Toast.LENGTH_LONG).show();
    }

    public void stopClicked(View view) {
        Intent i = new Intent(this, AlarmService.class);
        stopService(i);

        finish();
    }

    public void snoozeClicked(View view) {
        Intent i = new Intent(this, AlarmService.class);
        stopService(i);
        startService(i);

        finish();
    }
}
