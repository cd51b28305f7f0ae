/*
 * Plots a rolling window of about two seconds of x, y, z and v samples with AndroidPlot. The host
 * MainActivity delivers samples through addSample once the fragment is registered as a consumer,
 * which happens in onAttach and again in startPlotting or stopPloting(false). Each sample is
 * appended to four series and to a parallel list of timestamps, then old points are trimmed, the
 * rate is shown as the title and the plot is redrawn. A bitmask picks the visible series, the
 * units menu sets the default y range, and a user zoom shows a button that restores that range.
 */
package taldenex.eu.accelerometer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import eu.taldenex.androidfragments.utils.ChartZoomer;
import eu.taldenex.androidfragments.utils.Zoomable;

import java.util.LinkedList;

public class AccChartFragment extends Fragment implements Zoomable, SampleConsumer {

    // redraws a plot whenever an update is received:
    private XYPlot plot;

    private SimpleXYSeries accYSeries;
    private SimpleXYSeries accXSeries;
    private SimpleXYSeries accZSeries;
    private SimpleXYSeries accVSeries;

    /**
     * Timestamps of the plotted points, oldest first, kept in step with each series; the code
     * treats them as nanoseconds.
     */
    private final LinkedList<Long> timeLinkedList = new LinkedList<>();

    /**
     * Bits 1, 2, 4 and 8 show the x, y, z and v series; the value outlives view recreation because
     * the instance is retained.
     */
    private Integer lineVisibilityBits;

    private Animation zoomButtonShowAnimation;
    /**
     * Set by showZoomButton and cleared by setZoom; while it is true, a units change leaves the
     * current range alone.
     */
    private boolean nowZooming;

    private float defaultRangeMax = 10;
    private float defaultRangeMin = -10;

    @BindView(R.id.zoom_auto_button) Button zoomButton;
    @BindView(R.id.start_plotting) ImageButton startPlottingButton;

    private Unbinder unbinder;
    private int lastValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields such as the visibility bits and default range survive activity recreation, though
        // onCreateView still builds new, empty series.
        setRetainInstance(true);
        lineVisibilityBits = 0x0f;
    }

    /**
     * TopMin and BottomMax make the axis span at least min to max, while AUTO still lets it grow
     * to fit data; the bounds also become the defaults that setZoom returns to.
     */
    public void rescaleYRanges(float min, float max) {
        plot.setRangeTopMin(max);
        plot.setRangeBottomMax(min);
        plot.setRangeBoundaries(min, max, BoundaryMode.AUTO);
        defaultRangeMin = min;
        defaultRangeMax = max;
        plot.invalidate();
    }

    @OnClick(R.id.start_plotting)
    public void startPlotting(ImageButton button) {
        // Old points are cleared first so the new run starts again with a fixed two-second domain.
        reset();
        ((MainActivity) getActivity()).addSampleConsumer(this);

        this.startPlottingButton.setVisibility(View.GONE);

    }

    @OnClick(R.id.zoom_auto_button)
    public void setZoom(Button button) {
        rescaleYRanges(defaultRangeMin, defaultRangeMax);
        zoomButton.setVisibility(View.INVISIBLE);
        nowZooming = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acc_chart, container, false);
        unbinder = ButterKnife.bind(this, view);


        zoomButtonShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_botton_animation);

        view.findViewById(R.id.rotateButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any orientation other than landscape, including unspecified, switches to
                // landscape; only landscape switches to portrait.
                int currentOrientation = getActivity().getRequestedOrientation();
                getActivity().setRequestedOrientation(currentOrientation ==
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        });

        // initialize our Plot
        plot = (XYPlot) view.findViewById(R.id.mySimpleXYPlot);

        plot.getBorderPaint().setColor(Color.BLACK);
        plot.getLayoutManager().remove(plot.getDomainLabel());

        plot.setTitle("");

        plot.setUserRangeOrigin(0);

        plot.setRangeStep(XYStepMode.SUBDIVIDE, 5);

        plot.setRangeBottomMax(defaultRangeMin);
        plot.setRangeTopMin(defaultRangeMax);

        // create the series; they are added to the plot by setLineVisibility
        accXSeries = new SimpleXYSeries("");
        accYSeries = new SimpleXYSeries("");
        accZSeries = new SimpleXYSeries("");
        accVSeries = new SimpleXYSeries("");

        DashPathEffect gridFx = new DashPathEffect(new float[]{PixelUtils.dpToPix(1), PixelUtils.dpToPix(6)}, 0);
        plot.getGraphWidget().getRangeSubGridLinePaint().setPathEffect(gridFx);

        plot.getGraphWidget().getRangeGridLinePaint().setPathEffect(gridFx);

        plot.getGraphWidget().setDomainLabelPaint(null);
        plot.setDomainStep(XYStepMode.SUBDIVIDE, 1);

        lastValue = 0;
        // Clearing the list together with the new series makes the next sample set fixed domain
        // bounds again.
        timeLinkedList.clear();

        setLineVisibility(lineVisibilityBits);

        new ChartZoomer(plot, this);

        return view;
    }

    /**
     * Empties the timestamp list and all four series together so they stay parallel; the series
     * must already exist from onCreateView.
     */
    public void reset() {
        timeLinkedList.clear();
        while (accXSeries.size() > 0) accXSeries.removeFirst();
        while (accYSeries.size() > 0) accYSeries.removeFirst();
        while (accZSeries.size() > 0) accZSeries.removeFirst();
        while (accVSeries.size() > 0) accVSeries.removeFirst();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainActivity host learns of this fragment and sends it samples.
        if (context instanceof MainActivity) {
            MainActivity act = (MainActivity) context;
            act.setAccChartFragment(this);
            act.addSampleConsumer(this);
        }
    }

    @Override
    public void onDetach() {
        MainActivity act = (MainActivity) getActivity();
        act.removeSampleConsumer(this);
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }


    @Override
    public void addSample(long timestamp, float x, float y, float z, float v) {
        // store events to screen
        if (timeLinkedList.size() == 0) {
            // With no points yet, the domain is fixed to two seconds (2,000,000,000 ns) from this
            // sample, so the first trace grows from the left edge.
            plot.setDomainBoundaries(timestamp, timestamp+2000000000L, BoundaryMode.FIXED);
            plot.setTitle("");
        }
        accXSeries.addLast(timestamp, x);
        accYSeries.addLast(timestamp, y);
        accZSeries.addLast(timestamp, z);
        accVSeries.addLast(timestamp, v);

        timeLinkedList.add(timestamp);

        //keep wideness of the chart 2 sec
        long timeDiffMs = (timestamp - timeLinkedList.getFirst()) / 1000000;
        // Trims the oldest point of every series until the span is at most 2000 ms, letting the
        // domain follow the data. Example: oldest at 0 and new at 2,100,000,000 ns gives 2100 ms,
        // so the oldest goes and the span is checked again; the new sample alone gives 0, so the
        // list never empties.
        while (timeDiffMs > 2000) {
            plot.setDomainBoundaries(null, null, BoundaryMode.AUTO);
            accXSeries.removeFirst();
            accYSeries.removeFirst();
            accZSeries.removeFirst();
            accVSeries.removeFirst();

            timeLinkedList.removeFirst();

            timeDiffMs = (timestamp - timeLinkedList.getFirst()) / 1000000;
        }

        if (timeLinkedList.size() > 5) {
            // Samples per second over the window. Example: 120 samples spanning 1,990,000,000 ns
            // give 120 × 10^9 / 1.99 × 10^9 = 60 fps. The title is set only when the count exceeds
            // the rate, that is once the window covers more than about a second.
            int fps = (int) (timeLinkedList.size() * 1000000000L / (timestamp - timeLinkedList.getFirst()));
            if (timeLinkedList.size() > fps) {
                plot.setTitle(fps + "fps");
            }
        }

        plot.redraw();

        ++lastValue;

    }

    public void lineVisibilityChanged(int lineBits) {
        setLineVisibility(lineBits);
    }

    /**
     * Adds each series whose bit is set, in its colour, and removes the rest; for example 0x05
     * shows only x and z.
     */
    private void setLineVisibility(int lineBits) {
        lineVisibilityBits = lineBits;
        if ((lineBits & 1) != 0) {
            plot.addSeries(accXSeries,
                    new LineAndPointFormatter(
                            getResources().getColor(R.color.x_color), null, null, null));
        } else {
            plot.removeSeries(accXSeries);
        }

        if ((lineBits & 2) != 0) {
            plot.addSeries(accYSeries,
                    new LineAndPointFormatter(
                            getResources().getColor(R.color.y_color), null, null, null));
        } else {
            plot.removeSeries(accYSeries);
        }

        if ((lineBits & 4) != 0) {
            plot.addSeries(accZSeries,
                    new LineAndPointFormatter(
                            getResources().getColor(R.color.z_color), null, null, null));
        } else {
            plot.removeSeries(accZSeries);
        }

        if ((lineBits & 8) != 0) {
            plot.addSeries(accVSeries,
                    new LineAndPointFormatter(
                            getResources().getColor(R.color.v_color), null, null, null));
        } else {
            plot.removeSeries(accVSeries);
        }
    }

    @Override
    public void showZoomButton() {
        if (zoomButton.getVisibility() != View.VISIBLE) {
            zoomButton.setVisibility(View.VISIBLE);
            zoomButton.startAnimation(zoomButtonShowAnimation);
            nowZooming = true;
        }

    }



    /**
     * Clears the plot, since old points are in other units, then sets the label and default range;
     * an unknown id keeps the previous ones. The range is applied only when the user has not
     * zoomed.
     */
    public void setAccSensorUnits(int units) {
        reset();
        if (units == R.id.menu_sensor_units_gravity) {
            plot.setRangeLabel("Gravity");
            defaultRangeMax = 1;
            defaultRangeMin = -1;
        } else if (units == R.id.menu_sensor_units_meters) {
            plot.setRangeLabel("m/sec^2");
            defaultRangeMax = 10;
            defaultRangeMin = -10;
        } else if (units == R.id.menu_sensor_units_feet) {
            plot.setRangeLabel("feet/sec^2");
            defaultRangeMax = 35;
            defaultRangeMin = -35;
        }
        if (!nowZooming) {
            plot.setRangeBottomMax(defaultRangeMin);
            plot.setRangeTopMin(defaultRangeMax);
            plot.setRangeBoundaries(defaultRangeMin, defaultRangeMax, BoundaryMode.AUTO);

        }

    }

    public void stopPloting(boolean stop) {
        // true unregisters and reveals the start button with the zoom button's animation; false
        // re-registers without clearing data, unlike startPlotting.
        if (stop) {
            ((MainActivity) getActivity()).removeSampleConsumer(this);
            startPlottingButton.setVisibility(View.VISIBLE);
            startPlottingButton.startAnimation(zoomButtonShowAnimation);
        } else {
            ((MainActivity) getActivity()).addSampleConsumer(this);
            startPlottingButton.setVisibility(View.GONE);
        }
    }

}
