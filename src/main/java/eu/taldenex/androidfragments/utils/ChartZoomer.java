/*
 * Turns touches on an XYPlot into changes of its vertical range only. The constructor registers
 * the object as the plot's touch listener. Down events record the tracked finger's y or the
 * distance between two fingers, and each move derives a new range from the plot's currently
 * calculated min and max. Every change goes through setRange, which pins the range, redraws and
 * notifies the Zoomable.
 */
package eu.taldenex.androidfragments.utils;

import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.XYPlot;

/**
 * Attaches itself to the plot: a pinch scales the range around its middle, a one-finger drag
 * moves it. Either way the Zoomable is told to show its zoom button.
 */
public class ChartZoomer implements View.OnTouchListener {
    private final XYPlot plot;
    private final Zoomable zoomable;
    /**
     * y of the tracked finger at the previous event; lastSpan is the vertical distance between the
     * first two fingers at the previous event.
     */
    private float lastY;
    private float lastSpan;

    public ChartZoomer(XYPlot plot, Zoomable zoomable) {
        this.plot = plot;
        this.zoomable = zoomable;
        plot.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, tracking moves to the other one, so a drag that
                // follows does not jump.
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            case MotionEvent.ACTION_MOVE:
                float min = plot.getCalculatedMinY().floatValue();
                float max = plot.getCalculatedMaxY().floatValue();
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float middle = (min + max) / 2;
                    // Example: range 0..10 and fingers that were 100 px apart and are now 200 px
                    // apart give half = 5 * 100 / 200 = 2.5, so the range becomes 2.5..7.5;
                    // spreading the fingers zooms in around the middle.
                    float half = (max - min) / 2 * lastSpan / span;
                    setRange(middle - half, middle + half);
                    lastSpan = span;
                } else {
                    // Converts pixels to data units: a 50 px drag on a 500 px high view showing
                    // 0..10 shifts by 1, giving 1..11.
                    float shift = (event.getY(0) - lastY) * (max - min) / view.getHeight();
                    setRange(min + shift, max + shift);
                    lastY = event.getY(0);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float span(MotionEvent event) {
        // Only the vertical distance counts; the floor of 1 px keeps the ratio in onTouch from
        // dividing by zero.
        return Math.max(1, Math.abs(event.getY(0) - event.getY(1)));
    }

    private void setRange(float min, float max) {
        // The auto-range limits would undo a zoom in; the zoom button puts them back.
        plot.setRangeTopMin(null);
        plot.setRangeBottomMax(null);
        plot.setRangeBoundaries(min, max, BoundaryMode.FIXED);
        plot.redraw();
        zoomable.showZoomButton();
    }
}
