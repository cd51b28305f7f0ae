package eu.taldenex.androidfragments;

import android.support.v7.app.AppCompatActivity;

import billing.BillingStandIn;

/**
 * Base activity of the fragments in this package; it answers whether the GPS option is bought.
 */
public class AFragmentsActivity extends AppCompatActivity {

    public boolean isGpsBought() {
        return BillingStandIn.isPurchased(BillingStandIn.GPS);
    }
}
