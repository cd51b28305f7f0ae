/*
 * Drives the RMS panel: the delay field, the start button, the countdown dialog and the result
 * text, with purchase state set through BillingStandIn. The unpaid test sends a sample every 100
 * ms and computes the expected result itself through the same gravity filter. The purchased test
 * marks the item bought before start, so the typed delay takes effect.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import billing.BillingStandIn;
import eu.taldenex.androidfragments.utils.ValueFilter3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;

/** The RMS measurement, its countdown and its delay, which only the purchase lets the user set. */
@RunWith(RobolectricTestRunner.class)
public class RmsTest extends AppTestBase {

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidRunShowsTheRmsOfTheSamplesAfterTheCountdownOnly() {
        // Unpaid, a typed delay of 0 is ignored and the delay stays at 3 s.
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.delay_input)).setText("0");
        assertEquals("Delay: 3 s", text(R.id.delay_text_view));

        // While a run is active, remove-gravity is disabled and the chart's start button shows.
        click(R.id.start_button);
        Dialog countDown = ShadowDialog.getLatestDialog();
        assertEquals("3 sec...", ((TextView) countDown.findViewById(R.id.number)).getText().toString());
        assertEquals(View.VISIBLE, countDown.findViewById(R.id.delayInfo).getVisibility());
        assertFalse(optionsMenu().findItem(R.id.menu_sensor_remove_gravity).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_plotting).getVisibility());

        // Gravity is removed during the run, so the expected values go through the same filter.
        ValueFilter3 filter = new ValueFilter3();
        filter.setFiltering(true);
        double sumOfSquares = 0;
        // 41 samples run from 1.0 s to 4.0 s, with x alternating between 2 and -2. The 3 s
        // countdown lasts through the sample at 3.0 s, which still leaves the result empty. The
        // ten samples from 3.1 s to 4.0 s make up the RMS.
        for (int i = 0; i <= 40; i++) {
            float x = i % 2 == 0 ? 2 : -2;
            send(1_000_000_000L + i * 100_000_000L, x, 1, 9.81f);
            float[] f = filter.filter(x, 1, 9.81f);
            float v = (float) Math.sqrt(f[0] * f[0] + f[1] * f[1] + f[2] * f[2]);
            if (i == 30) {
                assertEquals("", text(R.id.result));
            } else if (i > 30) {
                sumOfSquares += v * v;
            }
        }
        assertFalse(countDown.isShowing());
        // The RMS is the square root of the mean of the squared filtered magnitudes, formatted to
        // three decimals.
        assertEquals(new DecimalFormat("#0.000").format(Math.sqrt(sumOfSquares / 10)), text(R.id.result));

        // A second click ends the run and puts the button text, the menu item and the start button
        // back.
        click(R.id.start_button);
        assertEquals(activity.getString(R.string.rms_start), text(R.id.start_button));
        assertTrue(optionsMenu().findItem(R.id.menu_sensor_remove_gravity).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.start_plotting).getVisibility());
    }

    @Test
    public void purchasedDelayIsTheTypedOneAndTextThatIsNoNumberDoesNoHarm() {
        // The item is marked bought before start so the activity sees the purchase from the
        // beginning.
        BillingStandIn.setPurchasedForTest(BillingStandIn.RMS, true);
        MainActivity activity = start();
        click(R.id.settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downView).getVisibility());
        EditText delay = activity.findViewById(R.id.delay_input);
        delay.setText("1");
        // 1x is not a number, so the delay keeps the 1 s typed just before.
        delay.setText("1x");
        assertEquals("Delay: 1 s", text(R.id.delay_text_view));

        click(R.id.start_button);
        Dialog countDown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, countDown.findViewById(R.id.delayInfo).getVisibility());
        // With a 1 s delay the countdown has closed by the sample at 2.0 s, and the sample at 2.1
        // s produces a result.
        send(1_000_000_000L, 3, 4, 0);
        send(2_000_000_000L, 3, 4, 0);
        assertFalse(countDown.isShowing());
        send(2_100_000_000L, 3, 4, 0);
        assertFalse(text(R.id.result).isEmpty());
    }
}
