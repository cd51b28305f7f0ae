// Stand-in for the store's in-app billing service, which is not rebuilt here. Every item answers
// unpaid; only a test's own call to setPurchasedForTest marks one bought.
package billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingStandIn {
    public static final String RMS = "remove_rms_delay";
    public static final String GPS = "gps";

    private static final Set<String> bought = new HashSet<>();

    private BillingStandIn() {
    }

    public static boolean isPurchased(String item) {
        return bought.contains(item);
    }

    public static void setPurchasedForTest(String item, boolean purchased) {
        if (purchased) {
            bought.add(item);
        } else {
            bought.remove(item);
        }
    }
}
