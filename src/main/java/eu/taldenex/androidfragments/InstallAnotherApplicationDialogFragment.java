package eu.taldenex.androidfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.taldenex.androidfragments.utils.AndroidSystem;

/**
 * Offers another application: opens it when installed, else its page in the store.
 */
public class InstallAnotherApplicationDialogFragment extends DialogFragment {
    /**
     * Held only in memory; nothing here saves it in the instance state, so it has to be set again
     * on every new instance.
     */
    private String installPackageName;

    public void setInstallPackageName(String installPackageName) {
        this.installPackageName = installPackageName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read it; because it is computed here, installing or
        // removing the package while the dialog is open does not change the button.
        final boolean installed = AndroidSystem.isAppInstalled(getActivity(), installPackageName);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.install_title)
                .setMessage(R.string.install_message)
                .setPositiveButton(installed ? R.string.install_open : R.string.install_get,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = installed
                                        ? getActivity().getPackageManager().getLaunchIntentForPackage(installPackageName)
                                        : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installPackageName));
                                startActivity(i);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
