// Stand-in for the ads SDK (not served here, and an ad service): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        Log.i("ADS", "Ads stand-in initialised for " + applicationId);
    }
}
