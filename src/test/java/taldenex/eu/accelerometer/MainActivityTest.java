package taldenex.eu.accelerometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithItsFragmentsAndDeliversSamples() {
        MainActivity activity = start();
        assertEquals("com.lul.accelerometer", activity.getPackageName());
        for (String tag : new String[]{"AlarmFragment", "WriteFileMenuFragmentAccelerometer", "SensorConfigFragment"}) {
            assertNotNull(tag, activity.getSupportFragmentManager().findFragmentByTag(tag));
        }
        send(1_000_000_000L, 3, 4, 0);
        CheckBox x = activity.findViewById(R.id.x_checkbox);
        CheckBox v = activity.findViewById(R.id.v_checkbox);
        assertEquals("x:3.00", x.getText().toString());
        assertEquals("|V|=5.00", v.getText().toString());
    }
}
