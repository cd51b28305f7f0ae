/*
 * Computes the root mean square of the magnitude values MainActivity sends, after a countdown. The
 * fragment is a sample consumer for as long as it is attached. The start button creates a
 * CountDownTransparent, whose presence marks a running measurement. While the countdown is on
 * screen, samples only drive its count; after that each sample is added to a running sum and the
 * result text is refreshed. Starting and stopping both notify the activity through
 * RmsCalculationListener.
 */
package taldenex.eu.accelerometer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import java.text.DecimalFormat;

/**
 * RMS of |V| over the samples that arrive after a countdown. The countdown's delay can be set only
 * with the RMS purchase.
 */
public class RMSFragment extends Fragment implements SampleConsumer {
    @BindView(R.id.start_button) Button startButton;
    @BindView(R.id.result) TextView result;
    @BindView(R.id.delay_text_view) TextView delayTextView;
    @BindView(R.id.delay_input) EditText delayInput;
    @Nullable @BindView(R.id.settings) ImageButton settings;
    @Nullable @BindView(R.id.downView) View downView;

    private Unbinder unbinder;
    /**
     * Null while no measurement runs.
     */
    private CountDownTransparent countDown;
    /**
     * Running sum of v squared and the sample count, both reset at every start; the shown result
     * is sqrt(sumOfSquares / sampleCount).
     */
    private double sumOfSquares;
    private int sampleCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rms, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Without the purchase the field is shown but cannot be edited; delayInputChanged checks
        // the purchase as well.
        delayInput.setEnabled(MainActivity.isRmsPurchased());
        showDelay();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) context).addSampleConsumer(this);
    }

    @Override
    public void onDetach() {
        ((MainActivity) getActivity()).removeSampleConsumer(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.start_button)
    public void startButtonClicked(Button button) {
        // A null countDown means no measurement runs, so the same button both starts and stops.
        boolean start = countDown == null;
        if (start) {
            sumOfSquares = 0;
            sampleCount = 0;
            result.setText("");
            countDown = new CountDownTransparent(getActivity(),
                    SharedInfoParameters.getRmsDelayMs(getActivity()) / 1000, null,
                    new CountDownContent4Rms(getActivity()));
        } else {
            countDown.remove();
            countDown = null;
        }
        startButton.setText(start ? R.string.rms_stop : R.string.rms_start);
        ((RmsCalculationListener) getActivity()).rmsCalculationStarted(start);
    }

    /**
     * Seconds typed in delayInput become the delay, only with the purchase.
     */
    @OnTextChanged(value = R.id.delay_input, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void delayInputChanged(Editable editable) {
        if (!MainActivity.isRmsPurchased()) {
            return;
        }
        try {
            // Example: typing 3 stores 3000 ms. Text that is not an integer, including empty text,
            // leaves the stored delay and the label unchanged.
            SharedInfoParameters.setRmsDelayMs(getActivity(), Integer.parseInt(editable.toString()) * 1000);
        } catch (NumberFormatException e) {
            return;
        }
        showDelay();
    }

    @OnClick(R.id.settings)
    public void settingsButtonClicked(ImageButton button) {
        if (downView != null) {
            // Toggles the panel between visible and gone.
            downView.setVisibility(downView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void showDelay() {
        // The label shows whole seconds, from the same integer division as the countdown.
        delayTextView.setText(getString(R.string.rms_delay, SharedInfoParameters.getRmsDelayMs(getActivity()) / 1000));
    }

    @Override
    public void addSample(long ts, float x, float y, float z, float v) {
        if (countDown == null) {
            return;
        }
        // While the countdown dialog is up, samples only advance it by their timestamp and none
        // are counted.
        if (countDown.isOnScreen()) {
            countDown.calculateAndCountDown(ts);
            return;
        }
        // Closes the countdown dialog; it does nothing once the countdown has closed it.
        countDown.remove();
        sumOfSquares += v * v;
        sampleCount++;
        // Example: v values 3 and 4 give a sum of 25 and a count of 2, so sqrt(12.5) is shown as
        // 3.536.
        result.setText(new DecimalFormat("#0.000").format(Math.sqrt(sumOfSquares / sampleCount)));
    }
}
