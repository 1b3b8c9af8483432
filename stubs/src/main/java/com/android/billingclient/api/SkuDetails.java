// Stand-in for the billing client of the 1.x API (a billing service, not served here): it answers
// unpaid. Only what a test puts in StandInStore is offered or owned.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
