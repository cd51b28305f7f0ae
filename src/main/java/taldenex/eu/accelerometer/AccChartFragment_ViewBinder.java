/*
 * Butter Knife entry point that builds an AccChartFragment_ViewBinding for the target; the
 * binding, returned as the Unbinder, later clears the bound views.
 */
package taldenex.eu.accelerometer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AccChartFragment_ViewBinder implements ViewBinder<AccChartFragment> {
  @Override
  public Unbinder bind(final Finder finder, final AccChartFragment target, Object source) {
    return new AccChartFragment_ViewBinding<>(target, finder, source);
  }
}
