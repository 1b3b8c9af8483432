package com.dratalix.knowledge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. Rating, or "never", ends the asking for good through
 * dontShowRateAppKey; "later" only closes the prompt.
 */
public class RatingPrompt {

    private final Activity activity;

    public RatingPrompt(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is written before the store page is started, so it is kept
                        // even if startActivity throws because no app handles the market link.
                        stopAsking();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAsking();
                    }
                })
                .show();
    }

    private void stopAsking() {
        // Writes "1" under dontShowRateAppKey in the "newuserr" store; ActionsTest reads exactly
        // that value back after both "rate" and "never".
        new UserStore(activity, "newuserr").putString(UserStore.dontShowRateAppKey, "1");
    }
}
