/*
 * Checks that CountDownTransparent counts down from 2 on nanosecond timestamps, using a content
 * callback that records each shown number and whether it was removed.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CountDownTransparentTest {

    @Test
    public void ticksOncePerSecondOfTimestampsWithoutDriftAndRemovesItsContentAtZero() {
        final List<Integer> shown = new ArrayList<>();
        final boolean[] removed = {false};
        CountDownTransparent countDown = new CountDownTransparent(null, 2, null, new CountDownContentInterface() {
            @Override
            public void setValue(int number) {
                shown.add(number);
            }

            @Override
            public void remove() {
                removed[0] = true;
            }
        });
        // Ticks are measured from the first timestamp. 2 shows at 0 and 1 shows at 1.02 s. 0 shows
        // at 2.01 s, although that is only 0.99 s after the previous tick, so measuring from each
        // tick would not reach 0 yet. Only the last call returns true.
        assertFalse(countDown.calculateAndCountDown(0));
        assertFalse(countDown.calculateAndCountDown(1_020_000_000L));
        assertTrue(countDown.isOnScreen());
        assertTrue(countDown.calculateAndCountDown(2_010_000_000L));
        assertFalse(countDown.isOnScreen());
        assertTrue(removed[0]);
        assertEquals(List.of(2, 1, 0), shown);
    }
}
