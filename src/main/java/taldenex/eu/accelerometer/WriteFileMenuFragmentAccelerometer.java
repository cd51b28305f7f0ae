/*
 * Drives file recording through WriteFileService. startSaving starts the service with any settings
 * chosen so far as intent extras and then binds to it. stopSaving reads the file name, stops and
 * unbinds the service, and offers a snackbar to share the file. The setters for delay, gravity
 * filtering and units store the value for the next start and also forward it to the bound service
 * at once. The options menu gains a "More Free Options" entry that offers to install the companion
 * package picked by the running package name. It also shows the pick-file item only while the
 * storage directory exists, and a file returned for request 9091 is shared.
 */
package taldenex.eu.accelerometer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;

import eu.taldenex.androidfragments.AFragmentsActivity;
import eu.taldenex.androidfragments.InstallAnotherApplicationDialogFragment;
import eu.taldenex.androidfragments.WriteFileMenuFragment;

import java.io.File;

public class WriteFileMenuFragmentAccelerometer extends WriteFileMenuFragment {

    private boolean mBound;
    /**
     * A null field means it was never set, and startSaving then leaves that extra out.
     */
    private Integer accSensorDelay;
    private Boolean removeGravity;
    private Integer sensorDstUnits;
    /**
     * Non-null only while connected; setters, stopSaving and onDestroyView all check or use it.
     */
    private WriteFileService mService;
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast only works when the service returns its own binder class in the same
            // process.
            WriteFileService.WriteFileServiceBinder binder = (WriteFileService.WriteFileServiceBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };


    @Override
    protected boolean isWritting() {
        return WriteFileService.isRunning(getActivity());
    }



    @Override
    protected void startSaving() {
        Intent i = new Intent(activity, WriteFileService.class);
        if(iconNumber != null)
            i.putExtra("iconNumber", iconNumber);
        if(accSensorDelay != null)
            i.putExtra("accSensorDelay", accSensorDelay);
        if(removeGravity != null) {
            i.putExtra("removeGravity", removeGravity);
        }
        if(sensorDstUnits != null) {
            i.putExtra("sensorDstUnits", sensorDstUnits);
        }
        i.putExtra("gpsBought", ((AFragmentsActivity)activity).isGpsBought());
        activity.startService(i);
        // Binding after starting gives mService, so that later setter calls reach the running
        // service.
        bindToService();
    }

    /**
     * Requires a bound service. The file name is read before unbinding because mService is cleared
     * afterwards. With no file name, the file could not be created and nothing is offered to share.
     */
    @Override
    protected void stopSaving() {
        final String fileName = mService.getFileName();
        Intent i = new Intent(activity, WriteFileService.class);
        activity.stopService(i);
        activity.unbindService(mConnection);
        mService = null;

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fileName was captured before mService was cleared, so the click still knows
                // which file to share.
                shareFile(fileName, getFileDirectory() + "/" + fileName);
            }
        };
        if(fileName != null)
            Snackbar.make(getActivity().findViewById(android.R.id.content), fileName + " completed", Snackbar.LENGTH_LONG)
                .setAction("Share", onClickListener)
                .setActionTextColor(Color.GREEN)
                .show();
    }


    @Override
    protected String getFileDirectory() {
        return WriteFileService.getStorageFileLong();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebinds to a recording that is still running, so setters and stopSaving can reach it
        // again.
        if(isWritting())
            bindToService();
        return null;
    }

    public void setAccSensorDelay(int accSensorDelay) {
        this.accSensorDelay = accSensorDelay;
        if(mService != null)
            mService.setServiceDelay(accSensorDelay);
    }

    public void setAccSensorRemoveGravity(boolean removeGravity) {
        this.removeGravity = removeGravity;
        if(mService != null)
            mService.setFiltering(removeGravity);
    }

    private void bindToService() {
        Intent intent = new Intent(activity, WriteFileService.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }



    @Override
    public void onDestroyView() {
        // Unbinds only when a connection was made, which also covers the case where stopSaving has
        // already unbound.
        if(mService != null) {
            getActivity().unbindService(mConnection);
            mService = null;
        }

        super.onDestroyView();
    }

    public void setAccSensorUnits(int units) {
        sensorDstUnits = units;
        if(mService != null) {
            mService.setUnits(units);
        }
    }


    /**
     * Returns true for one of the two known package names and false for the other; any other
     * package name throws.
     */
    private boolean isAnalyzerNotAlarm(){
        boolean ret;
        String pckName = activity.getApplicationContext().getPackageName();
        if(pckName.equalsIgnoreCase("com.lul.vibration.monitoring"))
            ret = false;
        else if(pckName.equalsIgnoreCase("com.lul.accelerometer"))
            ret = true;
        else
            throw new RuntimeException();
        return ret;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        int menuId;
        // The extra entry goes into the alarm-config submenu in one package and into the save-file
        // submenu in the other.
        if(isAnalyzerNotAlarm())
            menuId = R.id.menu_alarm_config_master;
        else
            menuId = R.id.menu_save_file_master;
        MenuItem mi = menu.findItem(menuId);
        SubMenu sub = mi.getSubMenu();

        // The findItem check stops repeated prepare calls from adding the entry twice; the entry
        // takes the highest existing order so it sits with the last items.
        if(sub.findItem(10) == null) {
            int maxOrder = 0;
            for (int si = 0; si < sub.size(); ++si) {
                if (sub.getItem(si).getOrder() > maxOrder) {
                    maxOrder = sub.getItem(si).getOrder();
                }
            }
            sub.add(Menu.NONE, 10, maxOrder, "More Free Options");
        }

        // The pick-file item is shown only while the storage directory exists on disk.
        MenuItem pickMenu =  menu.findItem(R.id.menu_save_file_master).getSubMenu().findItem(R.id.menu_save_pick_file);
        if(pickMenu != null){
            String directory = getFileDirectory();
            File file = new File(directory);
            pickMenu.setVisible(file.exists());
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Item 10 opens the install dialog for the other package and still passes on to the
        // superclass, whose result is returned.
        if(item.getItemId() == 10) {
            InstallAnotherApplicationDialogFragment f = new InstallAnotherApplicationDialogFragment();

            if(isAnalyzerNotAlarm())
                f.setInstallPackageName("com.lul.vibration.monitoring");
            else
                f.setInstallPackageName("com.lul.accelerometer");

            f.show(getFragmentManager(), "InstallAnotherApplicationDialogFragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; otherwise the long path and the short name come from
        // the returned extras.
        if(data != null && requestCode == 9091) {
            String fileToShareLong = data.getStringExtra("resultLong");
            String fileToShareShort = data.getStringExtra("resultShort");
            shareFile(fileToShareShort, fileToShareLong);
        }
    }

    private void shareFile(String fileToShareShort, String fileToShareLong) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(getActivity(), "eu.taldenex.accelerometer",
                new File(fileToShareLong));
        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("application/x-binary")
                .setSubject(fileToShareShort)
                .setStream(uri)
                .setChooserTitle(R.string.share_title)
                .createChooserIntent()
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
