/*
 * Drives the chart under Robolectric through the inherited start, send, click and restart helpers,
 * then checks what the XYPlot shows. Samples go in as a nanosecond timestamp plus x, y and z. Each
 * test then reads the plot's series, its title or its calculated range, or a button's visibility.
 * Range checks call calculateMinMaxVals first, because they read the calculated bounds.
 */
package taldenex.eu.accelerometer;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The live chart, its buttons and zoom, and the value labels that switch its lines. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest extends AppTestBase {

    /**
     * Looks the plot up again on each call, so it follows whichever activity the controller holds
     * after a restart.
     */
    private XYPlot plot() {
        return controller.get().findViewById(R.id.mySimpleXYPlot);
    }

    /**
     * Counts only the points in the first series. The window test shows every series holding the
     * same count, so one series stands for all.
     */
    private int points() {
        return plot().getSeriesSet().iterator().next().size();
    }

    @Test
    public void samplesFillATwoSecondWindowAndTheTitleShowsTheRate() {
        start();
        // 151 samples 20 ms apart run from 1.0 s to 4.0 s. A two-second window back from 4.0 s
        // holds the samples from 2.0 s to 4.0 s inclusive, which is 101. One sample per 0.02 s
        // gives the title's 50.
        for (int i = 0; i <= 150; i++) {
            send(1_000_000_000L + i * 20_000_000L, 1, 2, 3);
        }
        assertEquals("50fps", plot().getTitle());
        for (XYSeries series : plot().getSeriesSet()) {
            assertEquals(101, series.size());
        }
    }

    @Test
    public void untickedLabelHidesItsLineAndTheMaskSurvivesRestart() {
        start();
        // Unticking y leaves x, z and |V|, three of the four series.
        controller.get().findViewById(R.id.y_checkbox).performClick();
        assertEquals(3, plot().getSeriesSet().size());
        // restart rebuilds the activity, so both the unticked box and the three-series set must
        // come from the stored mask.
        restart();
        assertFalse(((android.widget.CheckBox) controller.get().findViewById(R.id.y_checkbox)).isChecked());
        assertEquals(3, plot().getSeriesSet().size());
    }

    @Test
    public void pinchZoomsTheRangeAndTheZoomButtonRestoresIt() {
        start();
        send(1_000_000_000L, 1, 2, 3);
        XYPlot plot = plot();
        // Bounds are read from the calculated min and max, so they are recomputed before every
        // check.
        plot.calculateMinMaxVals();
        View zoomButton = controller.get().findViewById(R.id.zoom_auto_button);
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());

        long now = SystemClock.uptimeMillis();
        // obtain needs one properties entry and one coords entry per pointer. The second pointer
        // is given id 1 so the two ids differ.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].y = 100;
        at[1].y = 150;
        // The first finger goes down at y=100, then the second, at index 1 shifted into the
        // action, goes down 50 px below. Moving the second to 200 doubles the gap to 100.
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].y = 200;
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        plot.calculateMinMaxVals();
        assertEquals(View.VISIBLE, zoomButton.getVisibility());
        // Doubling the finger gap halves the range from ±10 to ±5, and the zoom button shows once
        // the range is no longer the automatic one.
        assertEquals(-5, plot.getCalculatedMinY().floatValue(), 0.01);
        assertEquals(5, plot.getCalculatedMaxY().floatValue(), 0.01);

        // The zoom button puts the automatic ±10 back and hides itself again.
        click(R.id.zoom_auto_button);
        plot.calculateMinMaxVals();
        assertEquals(View.INVISIBLE, zoomButton.getVisibility());
        assertEquals(-10, plot.getCalculatedMinY().floatValue(), 0.01);
        assertEquals(10, plot.getCalculatedMaxY().floatValue(), 0.01);
    }

    @Test
    public void stopPlotingShowsTheStartButtonWhichResumesAndRotateTurnsTheScreen() {
        MainActivity activity = start();
        AccChartFragment chart = (AccChartFragment) activity.getSupportFragmentManager().findFragmentById(R.id.acc_chart_fragment);
        // While plotting is stopped, a sample adds no point and the start button shows.
        chart.stopPloting(true);
        send(1_000_000_000L, 1, 2, 3);
        assertEquals(0, points());
        View startButton = activity.findViewById(R.id.start_plotting);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        click(R.id.start_plotting);
        // The test resumes with both the button click and stopPloting(false). The next sample then
        // adds exactly one point and the button is gone.
        chart.stopPloting(false);
        send(1_010_000_000L, 1, 2, 3);
        assertEquals(View.GONE, startButton.getVisibility());
        assertEquals(1, points());

        // Each press of the rotate button flips the requested orientation, landscape first and
        // then back to portrait.
        click(R.id.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.rotateButton);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
