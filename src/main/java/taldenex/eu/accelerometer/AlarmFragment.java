/*
 * Fragment without a view that adds alarm items to the host's options menu. Which menu appears
 * depends on whether AlarmService is running. Activating starts the service with a bell icon extra
 * and deactivating stops it; both invalidate the menu so it is rebuilt in the other form. The last
 * sensor units given are passed on to the alarm settings screen.
 */
package taldenex.eu.accelerometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class AlarmFragment extends Fragment {
    /**
     * Set in onAttach and used for service calls and menu invalidation.
     */
    private AppCompatActivity activity;
    private int sensorDstUnits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (AlarmService.isRunning(activity)) {
            inflater.inflate(R.menu.menu_alarm_config_active, menu);
        } else {
            inflater.inflate(R.menu.menu_alarm_config_normal, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_alarm_settings) {
            Intent i = new Intent(getActivity(), AlarmSettingsPreference.class);
            // The units from setAccSensorUnits, or 0 if it was never called.
            i.putExtra("sensorDstUnits", sensorDstUnits);
            startActivity(i);
            return true;
        } else if (id == R.id.menu_alarm_activate) {
            Intent i = new Intent(activity, AlarmService.class);
            i.putExtra("iconNumber", R.drawable.bell_red);
            activity.startService(i);
            activity.supportInvalidateOptionsMenu();

        } else if (id == R.id.menu_alarm_deactivate) {
            Intent i = new Intent(activity, AlarmService.class);
            activity.stopService(i);
            activity.supportInvalidateOptionsMenu();
        }

        // Activate and deactivate return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setAccSensorUnits(int units) {
        this.sensorDstUnits = units;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service may have changed state while the fragment was away, for example when the
        // alarm screen stopped it, so the menu is rebuilt.
        activity.supportInvalidateOptionsMenu();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = ((AppCompatActivity) getActivity());

        if (context instanceof MainActivity) {
            ((MainActivity) context).setAlarmFragment(this);
        }
    }
}
