// Stand-in for the billing client of the 1.x API (a billing service, not served here): it answers
// unpaid. Only what a test puts in StandInStore is offered or owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the billing stand-in sells and what the user owns: empty, unless a test adds to it.
 */
public class StandInStore {

    static final Map<String, String> prices = new LinkedHashMap<>();
    static final List<String> owned = new ArrayList<>();

    public static void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    public static void addPurchase(String sku) {
        owned.add(sku);
    }

    public static void clear() {
        prices.clear();
        owned.clear();
    }
}
