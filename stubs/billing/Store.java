/*
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase is
 * answered unpaid, and nothing is owned unless a test's own call sets it.
 */
package billing;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Store {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    private static final Set<String> sOwned = new HashSet<>();

    public static synchronized boolean isOwned(String sku) {
        return sOwned.contains(sku);
    }

    /**
     * The store's answer: the purchase is not paid.
     */
    public static void purchase(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, isOwned(sku));
    }

    /**
     * For tests only: marks the item owned or not.
     */
    public static synchronized void setOwnedForTest(String sku, boolean owned) {
        if (owned) {
            sOwned.add(sku);
        } else {
            sOwned.remove(sku);
        }
    }
}
