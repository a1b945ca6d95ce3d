// Stand-in for the in-app billing helper of the TrivialDrive sample (com.example.android.trivialdrivesample.util),
// which is not available here: it reaches no billing service and answers unpaid. Only a test can mark a purchase.
package com.example.android.trivialdrivesample.util;

/** A bought item; only IabHelper creates one, for a SKU a test marked. */
public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
