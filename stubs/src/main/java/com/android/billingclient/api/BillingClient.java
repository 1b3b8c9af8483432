// Stand-in for the billing client of the 1.x API (a billing service, not served here): it answers
// unpaid. Only what a test puts in StandInStore is offered or owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (StandInStore.prices.containsKey(sku)) {
                details.add(new SkuDetails(sku, StandInStore.prices.get(sku)));
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    /**
     * Nothing can be paid here: the flow ends with the item unavailable, unless a test has put a
     * purchase of it in the store.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (StandInStore.owned.contains(params.sku)) {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(params.sku));
            listener.onPurchasesUpdated(BillingResponse.OK, purchases);
            return BillingResponse.OK;
        }
        listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
        return BillingResponse.ITEM_UNAVAILABLE;
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : StandInStore.owned) {
            purchases.add(new Purchase(sku));
        }
        responseListener.onPurchaseHistoryResponse(BillingResponse.OK, purchases);
    }
}
