/*
 * Compares the version code the package manager reports for this app with the one kept under
 * versionCodeKey in the "newuserr" store. It writes the installed code back only when the two
 * differ, and logs the change.
 */
package com.dratalix.knowledge;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Start-up step of the fact screens: records the installed version code in the account, so that
 * the first start after an update is known.
 */
public class AppInitializer {

    private final Activity activity;

    public AppInitializer(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        UserStore userStore = new UserStore(activity, "newuserr");
        int storedVersion = userStore.get(UserStore.versionCodeKey).getIntValue();
        try {
            int installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (installedVersion != storedVersion) {
                Log.i("MYTAG", "App version changed from " + storedVersion + " to " + installedVersion);
                userStore.putInt(UserStore.versionCodeKey, installedVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves the stored code as it was, so the next call to init compares
            // again.
            Log.e("MYTAG", "Package not found: " + e.getMessage());
        }
    }
}
