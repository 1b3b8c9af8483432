/*
 * Drives the remove-ads purchase screen and the screens that carry ads, each case starting from
 * finishedIntro so the intro is already done. StandInStore is given a product or a purchase before
 * RemoveAds starts, and MainActivity.isAdFree reports whether the purchase took. The ad cases read
 * the banner view's text and Main2Activity's static adCounter, which they set or read directly.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.constraint.ConstraintLayout;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Remove ads on the billing stand-in, and the ads while the app is not ad-free. */
public class BillingAdsTest extends AppTestBase {

    /**
     * Returns the banner view's text: "Ad" when a banner loaded, and an empty string when none
     * did.
     */
    private static String banner(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.adView)).getText().toString();
    }

    @Test
    public void removeAdsShowsThePriceAndAnUnpaidPurchaseKeepsTheAds() {
        finishedIntro();
        // The product is registered before the activity starts because the button label, price
        // included, is checked right after start.
        StandInStore.addProduct("remove_ads", "1.99 EUR");
        RemoveAds activity = start(RemoveAds.class);
        assertEquals("Remove ads for just 1.99 EUR", ((Button) activity.findViewById(R.id.buttonRemoveAds)).getText().toString());

        // With a product but no purchase in StandInStore, the flow is expected to end in the
        // purchase-problem toast and leave the ads on.
        activity.onClickRemoveAds(null);
        assertEquals(activity.getString(R.string.problem_with_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isAdFree(activity));

        // A cancelled result with a null purchase list gives only the cancel toast and does not
        // make the app ad-free.
        activity.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertEquals(activity.getString(R.string.you_cancelled_purchase), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isAdFree(activity));
    }

    @Test
    public void redeemFindsNothingUnlessAPurchaseWasGiven() {
        finishedIntro();
        RemoveAds activity = start(RemoveAds.class);
        // With no product registered, the button falls back to the plain remove_ads string.
        assertEquals(activity.getString(R.string.remove_ads), ((Button) activity.findViewById(R.id.buttonRemoveAds)).getText().toString());
        activity.findViewById(R.id.textRedeemAds).performClick();
        assertEquals(activity.getString(R.string.redeem_unlock_ads_not_before), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isAdFree(activity));

        // The second click finds the purchase added after the first click, so redeeming turns into
        // a success.
        StandInStore.addPurchase("remove_ads");
        activity.findViewById(R.id.textRedeemAds).performClick();
        assertEquals(activity.getString(R.string.redeem_unlock_ads_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.isAdFree(activity));
    }

    @Test
    public void aGivenPurchaseBoughtThroughTheFlowMakesTheAppAdFree() {
        finishedIntro();
        StandInStore.addPurchase("remove_ads");
        RemoveAds activity = start(RemoveAds.class);
        activity.onClickRemoveAds(null);
        assertTrue(MainActivity.isAdFree(activity));
    }

    @Test
    public void bannersLoadWhileNotAdFree() {
        finishedIntro();
        assertEquals("Ad", banner(start(Main2Activity.class)));
        assertEquals("Ad", banner(start(MainActivity.class)));
        assertEquals("Ad", banner(start(Favourites.class)));
    }

    @Test
    public void theInterstitialShowsAfterTheRunAndResetsTheCounterPerButton() {
        finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        // Twelve taps only count up. The thirteenth tap is the one expected to show the
        // interstitial and set the counter to -13.
        for (int i = 0; i < 12; i++) {
            activity.onClickGotIt(activity.findViewById(R.id.buttonGotIt));
        }
        assertEquals(12, Main2Activity.adCounter);
        activity.onClickGotIt(activity.findViewById(R.id.buttonGotIt));
        assertEquals(-13, Main2Activity.adCounter);

        // Setting the counter directly puts Show again at the same point, where it is expected to
        // reset to -20 instead, so each button has its own reset value.
        Main2Activity.adCounter = 12;
        activity.onClickShowAgain(activity.findViewById(R.id.buttonShowAgain));
        assertEquals(-20, Main2Activity.adCounter);
    }

    @Test
    public void adFreeLoadsNoAdAndMovesShowAgain() {
        // Storing "1" under unlockAdsKey makes the account ad-free without going through billing.
        finishedIntro().putString(UserStore.unlockAdsKey, "1");
        Main2Activity activity = start(Main2Activity.class);
        assertEquals("", banner(activity));
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) activity.findViewById(R.id.buttonShowAgain).getLayoutParams();
        // When ad-free, Show again is moved to the bottom edge near the left by its constraint
        // biases.
        assertEquals(0.03f, params.horizontalBias, 0f);
        assertEquals(1f, params.verticalBias, 0f);

        // Ad-free taps are expected to leave adCounter at 0.
        activity.onClickGotIt(activity.findViewById(R.id.buttonGotIt));
        assertEquals(0, Main2Activity.adCounter);
    }
}
