/*
 * Shows the latest x, y, z and magnitude readings as four checkbox labels and lets the user choose
 * which lines are visible. The checked states are packed into one bitmask (x=1, y=2, z=4, |V|=8).
 * The mask is read from shared preferences on create and applied to the boxes when the view is
 * built. It is sent to MainActivity on start and after each click, and written back on destroy.
 * The fragment registers with MainActivity as a sample consumer when its view is created and
 * unregisters on detach.
 */
package taldenex.eu.accelerometer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.text.DecimalFormat;

public class LabelsFragment extends Fragment implements View.OnClickListener, SampleConsumer {
    private CheckBox xLabel;
    private CheckBox yLabel;
    private CheckBox zLabel;
    private CheckBox vLabel;
    private Integer checkBoxStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(this.getActivity());

        // 15 has all four bits set, so on first run every line is visible.
        this.checkBoxStatus = sharedPreferences.getInt("checkBoxStatus", 15);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_labels, container, false);

        this.xLabel = (CheckBox) v.findViewById(R.id.x_checkbox);
        this.yLabel = (CheckBox) v.findViewById(R.id.y_checkbox);
        this.zLabel = (CheckBox) v.findViewById(R.id.z_checkbox);
        this.vLabel = (CheckBox) v.findViewById(R.id.v_checkbox);

        this.xLabel.setOnClickListener(this);
        this.yLabel.setOnClickListener(this);
        this.zLabel.setOnClickListener(this);
        this.vLabel.setOnClickListener(this);

        // Restore the checked status:
        this.xLabel.setChecked((this.checkBoxStatus & 1) != 0);
        this.yLabel.setChecked((this.checkBoxStatus & 2) != 0);
        this.zLabel.setChecked((this.checkBoxStatus & 4) != 0);
        this.vLabel.setChecked((this.checkBoxStatus & 8) != 0);

        ((MainActivity) this.getActivity()).addSampleConsumer(this);
        return v;
    }

    @Override
    public void onDetach() {
        MainActivity act = (MainActivity) getActivity();
        act.removeSampleConsumer(this);

        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Rebuilds the mask from all four boxes instead of toggling one bit, so every click
        // reports the full current state. For example, with only y and |V| checked the mask is 2|8
        // = 10.
        int status = 0;

        if (this.xLabel.isChecked()) {
            status |= 1;
        }
        if (this.yLabel.isChecked()) {
            status |= 2;
        }
        if (this.zLabel.isChecked()) {
            status |= 4;
        }
        if (this.vLabel.isChecked()) {
            status |= 8;
        }

        this.checkBoxStatus = status;

        MainActivity mainActivity = (MainActivity) this.getActivity();
        mainActivity.lineVisibilityChanged(this.checkBoxStatus);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = (MainActivity) this.getActivity();
        // Sends the restored mask on each start, so MainActivity's line visibility matches the
        // boxes before any click.
        mainActivity.lineVisibilityChanged(this.checkBoxStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences sharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(this.getActivity());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes asynchronously, and this is the mask that onCreate reads back the next time
        // the fragment is created.
        editor.putInt("checkBoxStatus", this.checkBoxStatus);
        editor.apply();
    }

    @Override
    public void addSample(long timestamp, float x, float y, float z, float v) {
        // The pattern "#0.00" always shows at least one integer digit and exactly two decimals.
        // For example, 0.5 becomes "0.50" and 9.806 becomes "9.81".
        DecimalFormat twoDecimals = new DecimalFormat("#0.00");

        this.xLabel.setText("x:" + twoDecimals.format(x));
        this.yLabel.setText("y:" + twoDecimals.format(y));
        this.zLabel.setText("z:" + twoDecimals.format(z));
        this.vLabel.setText("|V|=" + twoDecimals.format(v));
    }
}
