/*
 * Sells and restores a one-time in-app item that turns ads off, using the billing library.
 * onCreate opens a billing connection whose result switches the background animation on or off. It
 * then calls loadSkuPrice, which opens its own connection to fetch the item's price for the buy
 * button. A purchase started by onClickRemoveAds comes back through onPurchasesUpdated, and the
 * redeem link checks purchase history instead; both paths end in markAdsRemoved, which records the
 * unlock in the UserStore. The activity is the PurchasesUpdatedListener of every client built
 * here, so all purchase results return to it.
 */
package com.dratalix.knowledge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class RemoveAds extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Used by launchPurchase and redeemPurchase. loadSkuPrice reassigns it after onCreate builds
     * the first client, so those calls go through the client that loadSkuPrice connected.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the animated background fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_remove_ads);

        BackgroundAnimator backgroundAnimator = new BackgroundAnimator(this, findViewById(R.id.containerInAppPurchase));
        backgroundAnimator.start();

        // setListener(this) sends every purchase result to onPurchasesUpdated. startConnection is
        // asynchronous, so the callbacks below run after onCreate has already returned.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Only an OK setup keeps the background animating. Any other code, and a later
                // disconnect, stop the animation and show a toast instead.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    backgroundAnimator.setActive(true);

                } else {
                    Toast.makeText(RemoveAds.this, getResources().getString(R.string.check_your_account_for_purchase), Toast.LENGTH_LONG).show();
                    backgroundAnimator.setActive(false);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                backgroundAnimator.setActive(false);
                Toast.makeText(RemoveAds.this, getResources().getString(R.string.purchase_not_valid_rightnow), Toast.LENGTH_LONG).show();

            }
        });

        // Runs straight after startConnection without waiting for it; loadSkuPrice builds and
        // connects its own client, so the price fetch does not depend on the connection above.
        loadSkuPrice();

        TextView textRedeemAds = findViewById(R.id.textRedeemAds);
        // Tapping the redeem text restores an earlier purchase from the account's history rather
        // than starting a new purchase.
        textRedeemAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemPurchase();
            }
        });


    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Each returned purchase is compared with the REMOVE_AD_ID string, and a match unlocks
        // ads; any other SKU is only logged. An OK code with a null list fails this test and falls
        // through to the last branch, which shows the problem toast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase: purchases) {
                String removeAdId = getResources().getString(R.string.REMOVE_AD_ID);
                String sku = purchase.getSku();
                Log.i("MYTAG","Purchase SKU ID: "+sku);
                if (sku.equals(removeAdId)) {
                    markAdsRemoved();
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            resetPurchaseState();
            Toast.makeText(this, getResources().getString(R.string.you_cancelled_purchase),
                    Toast.LENGTH_SHORT).show();

        } else {
            // Handle another error codes.
            resetPurchaseState();
            Toast.makeText(this, getResources().getString(R.string.problem_with_purchase),
                    Toast.LENGTH_SHORT).show();

        }
    }

    private void resetPurchaseState() {
    }

    /**
     * Public and taking a View, the shape a layout onClick handler needs. It buys the item named
     * by the REMOVE_AD_ID string resource.
     */
    public void onClickRemoveAds (View v) {

        String buy_ID = getResources().getString(R.string.REMOVE_AD_ID);
        launchPurchase(buy_ID);
    }

    /**
     * Stores "1" under UserStore.unlockAdsKey in the store named "newuserr", the same store name
     * WhichLanguage uses. Calling it again writes the same value.
     */
    public void markAdsRemoved() {

        UserStore userStore = new UserStore(this, "newuserr");
        userStore.putString(UserStore.unlockAdsKey, "1");
    }

    private void launchPurchase(String skuName) {

        // INAPP matches the type used by the price query and the history lookup, so all three
        // refer to the same one-time item.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(skuName)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // Only opens the billing screen; the outcome arrives later in onPurchasesUpdated, not
        // here.
        billingClient.launchBillingFlow(this, flowParams);
    }

    public void redeemPurchase () {

        Log.i("MYTAG", "Inside Redeem");
        // The result arrives asynchronously on the listener below, which decides which toasts to
        // show.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {

                        // Becomes true only when a history entry matches REMOVE_AD_ID, so an OK
                        // response with a null or empty list ends in the not-before toast.
                        boolean purchaseSuccessful = false;

                        if (responseCode == BillingClient.BillingResponse.OK) {
                            // Check for purchase to stay ad free

                            if ( (purchasesList != null) && (purchasesList.size() > 0) ) {

                                for (Purchase purchase : purchasesList) {

                                    // Every matching entry shows the success toast and marks ads
                                    // removed, so repeated entries repeat both.
                                    if (purchase.getSku().equals(getResources().getString(R.string.REMOVE_AD_ID))) {

                                        Toast.makeText(RemoveAds.this, getResources().getString(R.string.redeem_unlock_ads_successful), Toast.LENGTH_LONG).show();
                                        markAdsRemoved();
                                        purchaseSuccessful = true;
                                    }
                                }
                            }

                        } else {
                            Toast.makeText(RemoveAds.this, getResources().getString(R.string.redeem_unlock_ads_fail), Toast.LENGTH_LONG).show();
                        }
                        // A non-OK response also leaves the flag false, so the user sees the
                        // failure toast and then the not-before toast.
                        if (!purchaseSuccessful) {
                            Toast.makeText(RemoveAds.this, getResources().getString(R.string.redeem_unlock_ads_not_before), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadSkuPrice() {

        // Final so the anonymous listeners below can read it.
        final String removeAdId = getResources().getString(R.string.REMOVE_AD_ID);

        // Establish connection to billing client
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        // Uses the client built just above, which has replaced onCreate's client in the field. The
        // SKU query can only be sent once setup reports OK, so it is built inside this callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {

                if (responseCode == BillingClient.BillingResponse.OK) {

                    Log.i("MYTAG", "onBillingSetupFinished() response: " + responseCode);

                    // Shows the price of the remove-ads item on its button
                    SkuDetailsResponseListener responseListener = new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {

                            Log.i("MYTAG", "response code: " + responseCode);
                            Log.i("MYTAG", "skuDetailsList: " + skuDetailsList);

                            Log.i("MYTAG", "Inside response code");
                            // The query names only REMOVE_AD_ID; the id check keeps any other
                            // returned entry from changing the button text.
                            for (SkuDetails sku : skuDetailsList) {
                                String price = sku.getPrice();
                                String skuId = sku.getSku();
                                Log.i("MYTAG", "Sku: " + skuId  + ", Price: " + price);

                                if (removeAdId.equals(skuId)) {

                                    Log.i("MYTAG", "COST_REMOVE_AD: " + price);
                                    Button buttonRemoveAds = findViewById(R.id.buttonRemoveAds);
                                    // The store's formatted price string fills the argument of the
                                    // remove_ads_for_just template.
                                    buttonRemoveAds.setText(getResources().getString(R.string.remove_ads_for_just, price));

                                }
                            }
                        }
                    };

                        // A single-item list, because only the remove-ads item's price is shown.
                        List<String> skuIds = new ArrayList<>();
                        skuIds.add(removeAdId);
                        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuIds)
                                .setType(BillingClient.SkuType.INAPP)
                                .build();

                        billingClient.querySkuDetailsAsync(params, responseListener);

                } else {
                    Log.w("MYTAG", "onBillingSetupFinished() error code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("MYTAG", "onBillingServiceDisconnected()");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
