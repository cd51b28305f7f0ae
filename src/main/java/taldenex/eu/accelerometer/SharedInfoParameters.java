/*
 * Reads and writes the RMS delay in milliseconds under separate preference keys for the purchased
 * and non-purchased states. Their defaults are 2000 ms and 3000 ms respectively.
 */
package taldenex.eu.accelerometer;

import android.content.Context;

import eu.taldenex.androidfragments.utils.SharedPreferencesUtil;

@SuppressWarnings("SameParameterValue")
public class SharedInfoParameters {



    public static int getRmsDelayMs(Context context) {
        int ret = MainActivity.isRmsPurchased()?
                SharedPreferencesUtil.read("rms_delay_bought", 2000, context):
                SharedPreferencesUtil.read("rms_delay_no_bought", 3000, context);
        return ret;
    }

    /**
     * When purchased, the value goes to both keys; otherwise only the non-purchased key changes.
     */
    public static void setRmsDelayMs(Context context, int val) {
        if(MainActivity.isRmsPurchased()) {
            SharedPreferencesUtil.write("rms_delay_bought", val, context);
        }
        SharedPreferencesUtil.write("rms_delay_no_bought", val, context);
    }
}
