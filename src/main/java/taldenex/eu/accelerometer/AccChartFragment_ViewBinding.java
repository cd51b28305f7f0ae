/*
 * Fills AccChartFragment's two button fields from the source and gives each a debouncing click
 * listener that calls setZoom or startPlotting with the view cast to that method's parameter type.
 * unbind reverses both steps and works only once.
 */
package taldenex.eu.accelerometer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class AccChartFragment_ViewBinding<T extends AccChartFragment> implements Unbinder {
  protected T target;

  private View zoomAutoButtonView;

  private View startPlottingView;

  public AccChartFragment_ViewBinding(final T target, final Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.zoom_auto_button, "field 'zoomButton' and method 'setZoom'");
    target.zoomButton = finder.castView(view, R.id.zoom_auto_button, "field 'zoomButton'", Button.class);
    zoomAutoButtonView = view;
    // The debouncing listener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setZoom(finder.<Button>castParam(p0, "doClick", 0, "setZoom", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.start_plotting, "field 'startPlottingButton' and method 'startPlotting'");
    target.startPlottingButton = finder.castView(view, R.id.start_plotting, "field 'startPlottingButton'", ImageButton.class);
    startPlottingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startPlotting(finder.<ImageButton>castParam(p0, "doClick", 0, "startPlotting", 0));
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.zoomButton = null;
    target.startPlottingButton = null;

    // Removing the listeners stops the views from holding the target through them.
    zoomAutoButtonView.setOnClickListener(null);
    zoomAutoButtonView = null;
    startPlottingView.setOnClickListener(null);
    startPlottingView = null;

    this.target = null;
  }
}
