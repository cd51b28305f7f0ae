/*
 * Reports whether a package is installed by asking the PackageManager for its application info; a
 * NameNotFoundException from that lookup means it is not.
 */
package eu.taldenex.androidfragments.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidSystem {

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // Flags 0: only whether the lookup succeeds matters.
            pm.getApplicationInfo(packageName, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
