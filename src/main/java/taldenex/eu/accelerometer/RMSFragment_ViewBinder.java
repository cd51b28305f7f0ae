package taldenex.eu.accelerometer;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding object that wires this fragment's views and handlers.
 */
public final class RMSFragment_ViewBinder implements ViewBinder<RMSFragment> {
  @Override
  public Unbinder bind(final Finder finder, final RMSFragment target, Object source) {
    return new RMSFragment_ViewBinding<>(target, finder, source);
  }
}
