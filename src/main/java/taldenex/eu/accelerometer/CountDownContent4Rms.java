/*
 * Shows a countdown in a dialog that the user cannot cancel. It keeps the same setValue/remove
 * contract as the overlay panel, so CountDownTransparent can drive either display.
 */
package taldenex.eu.accelerometer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class CountDownContent4Rms implements CountDownContentInterface {
        private Dialog dialog;
        private TextView number;

        public CountDownContent4Rms(Context context) {
            this.dialog = new Dialog(context);
            this.dialog.setContentView(R.layout.count_down_rms_dialog);
            this.number = (TextView) this.dialog.findViewById(R.id.number);

            // Only the delay note is hidden here; the dialog and its number are still shown.
            if (MainActivity.isRmsPurchased()) {
                // If user bought "remove Rms delay" in-app purchase,
                // hide the rms delay info:
                View txt = this.dialog.findViewById(R.id.delayInfo);
                txt.setVisibility(View.GONE);
            }

            // Because the dialog is not cancelable, the back key cannot close it, and it goes away
            // only through remove().
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        public void setValue(int number) {
            // This sets the text directly, whereas CountDownContent4Alarm posts to its view, so
            // calls must come from the UI thread.
            this.number.setText(number + " sec...");
        }


        @Override
        public void remove() {
            this.dialog.dismiss();
        }
    }
