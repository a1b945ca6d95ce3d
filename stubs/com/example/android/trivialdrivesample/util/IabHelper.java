// Stand-in for the in-app billing helper of the TrivialDrive sample (com.example.android.trivialdrivesample.util),
// which is not available here: it reaches no billing service and answers unpaid. Only a test can mark a purchase.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Billing helper that talks to no store. Setup succeeds, the inventory holds nothing, and a purchase
 * flow ends at once with a failure, unless a test marked that SKU as bought. Every listener is
 * called before the method returns, so no flow is ever pending.
 */
public class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    // SKUs marked by tests; nothing in the app writes here.
    private static final Set<String> testPurchases = new HashSet<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** The context and key are not used: no store is contacted and no key exists. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: marks a SKU as bought. Only a test's own call may use this; the app never does.
     */
    public static void markPurchasedForTest(String sku) {
        synchronized (testPurchases) {
            testPurchases.add(sku);
        }
    }

    /** For tests only: forgets every SKU marked by markPurchasedForTest. */
    public static void clearPurchasesForTest() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    private static boolean isMarked(String sku) {
        synchronized (testPurchases) {
            return testPurchases.contains(sku);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (listener != null)
            listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful (no store, nothing bought)"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (listener == null)
            return;
        Inventory inventory;
        synchronized (testPurchases) {
            inventory = new Inventory(testPurchases);
        }
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (listener == null)
            return;
        if (isMarked(sku)) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing unavailable"), null);
        }
    }

    /** Always false: the purchase flow ends inside launchPurchaseFlow, so no result is pending. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing runs in the background, so there is nothing to end. */
    public void flagEndAsync() {
    }

    /** Nothing is bound, so there is nothing to release. */
    public void dispose() {
    }
}
