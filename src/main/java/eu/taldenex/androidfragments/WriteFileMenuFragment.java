/*
 * A fragment with no view that adds the save menu to its activity's options menu and sends each
 * item either to a subclass hook or to another screen. Subclasses supply the writing state, the
 * start and stop actions and the folder of saved files. onPrepareOptionsMenu asks isWritting each
 * time the menu is prepared, and every handled item invalidates the menu so start and stop swap
 * places.
 */
package eu.taldenex.androidfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.taldenex.androidfragments.utils.WriteSettingsActivity;

/**
 * Headless fragment that owns the save menu: start or stop saving, pick a saved file, settings.
 */
public abstract class WriteFileMenuFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before attachment; the picker and settings intents and the
     * menu invalidation use it.
     */
    protected AppCompatActivity activity;
    /**
     * Notification icon for the writing service; null leaves the service's default.
     */
    protected Integer iconNumber;

    protected abstract boolean isWritting();

    protected abstract void startSaving();

    protected abstract void stopSaving();

    protected abstract String getFileDirectory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls the menu callbacks below.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save_file, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean writting = isWritting();
        // Exactly one of start and stop is visible at a time, chosen by a single read of the
        // writing state.
        menu.findItem(R.id.menu_save_start).setVisible(!writting);
        menu.findItem(R.id.menu_save_stop).setVisible(writting);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save_start) {
            startSaving();
        } else if (id == R.id.menu_save_stop) {
            stopSaving();
        } else if (id == R.id.menu_save_pick_file) {
            Intent i = new Intent(activity, FilePickerActivity.class);
            i.putExtra(FilePickerActivity.EXTRA_DIRECTORY, getFileDirectory());
            // The picker's result comes back to this fragment under request code 9091, with the
            // resultLong and resultShort extras.
            startActivityForResult(i, 9091);
        } else if (id == R.id.menu_save_settings) {
            startActivity(new Intent(activity, WriteSettingsActivity.class));
        } else {
            // Items outside this menu go to the superclass and do not invalidate the menu.
            return super.onOptionsItemSelected(item);
        }
        // Rebuilds the menu so onPrepareOptionsMenu rereads the writing state after a start or
        // stop.
        activity.supportInvalidateOptionsMenu();
        return true;
    }
}
