/*
 * Wires an RMSFragment's layout into the fragment's fields and routes start-button clicks,
 * settings clicks and delay edits to its handler methods. The constructor looks up each view
 * through the Finder and keeps the views it attached listeners to, so that unbind can detach those
 * listeners and null every bound field. The start button, result, delay label and delay input are
 * looked up as required views, while settings and downView may be absent. Call unbind once, after
 * the fragment's views are no longer used.
 */
package taldenex.eu.accelerometer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class RMSFragment_ViewBinding<T extends RMSFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View startButtonView;

  private View delayInputView;

  /**
   * Kept so that unbind removes this exact watcher instance from the delay input.
   */
  private TextWatcher delayInputTextWatcher;

  private View settingsView;

  public RMSFragment_ViewBinding(final T target, final Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.start_button, "field 'startButton' and method 'startButtonClicked'");
    target.startButton = finder.castView(view, R.id.start_button, "field 'startButton'", Button.class);
    startButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is cast back to Button before it reaches the fragment's handler.
        target.startButtonClicked((Button) finder.castParam(p0, "doClick", 0, "startButtonClicked", 0));
      }
    });
    target.result = finder.findRequiredViewAsType(source, R.id.result, "field 'result'", TextView.class);
    target.delayTextView = finder.findRequiredViewAsType(source, R.id.delay_text_view, "field 'delayTextView'", TextView.class);
    view = finder.findRequiredView(source, R.id.delay_input, "field 'delayInput' and method 'delayInputChanged'");
    target.delayInput = finder.castView(view, R.id.delay_input, "field 'delayInput'", EditText.class);
    delayInputView = view;
    // Only afterTextChanged forwards, so the fragment receives the whole edited text once per
    // change.
    delayInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.delayInputChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(delayInputTextWatcher);
    // The settings button is optional, so no listener is attached when the layout lacks it, and
    // settingsView stays null.
    view = finder.findOptionalView(source, R.id.settings);
    target.settings = finder.castView(view, R.id.settings, "field 'settings'", ImageButton.class);
    if (view != null) {
      settingsView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.settingsButtonClicked((ImageButton) finder.castParam(p0, "doClick", 0, "settingsButtonClicked", 0));
        }
      });
    }
    target.downView = finder.findOptionalView(source, R.id.downView);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.startButton = null;
    target.result = null;
    target.delayTextView = null;
    target.delayInput = null;
    target.settings = null;
    target.downView = null;

    // Listeners are removed so the views no longer call back into a fragment whose fields have
    // been cleared.
    startButtonView.setOnClickListener(null);
    startButtonView = null;
    ((TextView) delayInputView).removeTextChangedListener(delayInputTextWatcher);
    delayInputTextWatcher = null;
    delayInputView = null;
    if (settingsView != null) {
      settingsView.setOnClickListener(null);
      settingsView = null;
    }

    this.target = null;
  }
}
