// Stand-in for the billing client of the 1.x API (a billing service, not served here): it answers
// unpaid. Only what a test puts in StandInStore is offered or owned.
package com.android.billingclient.api;

public class BillingFlowParams {

    final String sku;

    private BillingFlowParams(String sku) {
        this.sku = sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String sku;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku);
        }
    }
}
