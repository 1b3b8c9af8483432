// Stand-in for the billing client of the 1.x API (a billing service, not served here): it answers
// unpaid. Only what a test puts in StandInStore is offered or owned.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
