// Stand-in for the in-app billing helper of the TrivialDrive sample (com.example.android.trivialdrivesample.util),
// which is not available here: it reaches no billing service and answers unpaid. Only a test can mark a purchase.
package com.example.android.trivialdrivesample.util;

import java.util.HashSet;
import java.util.Set;

/** The items owned; empty unless a test marked a purchase. */
public class Inventory {

    private final Set<String> skus;

    Inventory(Set<String> skus) {
        this.skus = new HashSet<>(skus);
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
