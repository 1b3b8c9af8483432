/*
 * Reacts to system screen broadcasts and to a custom "CALL_BACK" action, keeping static state that
 * other classes read. On screen off, it opens MainActivity if KnowledgeScheduler allows it. Screen
 * on and user present update screenState and timestamps. "CALL_BACK" raises the callbackReceived
 * flags of MyJobService and MyWorker.
 */
package com.dratalix.knowledge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class ScreenBroadcastReceiver extends BroadcastReceiver {

    // 0 = screen off, 1 = screen on, 2 = user present
    public static int screenState = 0;
    /**
     * Wall-clock milliseconds of the last USER_PRESENT. It is static so that a later broadcast,
     * handled by a new receiver instance, can compare against it.
     */
    public static long userPresentTime = 0;
    public static long screenOnTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("MYTAG", "Broadcast Signal: " + intent.getAction());

        // Resets the state to 0 first, and only then decides whether to show content.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.v("MYTAG",  "In Method:  ACTION_SCREEN_OFF");
            screenState = 0;

            KnowledgeScheduler knowledgeScheduler = new KnowledgeScheduler(context);

            if (knowledgeScheduler.canShowNow()) {

                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
                // brings an existing MainActivity forward instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
            } else {

                Log.i("MYTAG", "Not opening activity. Because not eligible to show (at receiver)");
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.v("MYTAG", "In Method:  ACTION_SCREEN_ON");
            screenOnTime = Calendar.getInstance().getTimeInMillis();
            // When SCREEN_ON lands within 1000 ms of the last USER_PRESENT, screenState is left as
            // it is, so a present state of 2 is not lowered to 1.
            if (!KnowledgeScheduler.areTimesClose(screenOnTime, userPresentTime, 1000L)) {
                screenState = 1;
            } else {
                Log.i("MYTAG", "Screen State is not set to ON due to close time with PRESENT");
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            Log.v("MYTAG", "In Method:  ACTION_USER_PRESENT");
            screenState = 2;
            // Marks MainActivity as not resumed whenever the user unlocks the device.
            MainActivity.isResumed = false;
            userPresentTime = Calendar.getInstance().getTimeInMillis();
        } else if (intent.getAction().equals("CALL_BACK")) {
            Log.v("MYTAG", "Call back request received by receiver. Setting variable to true...");
            // Both flags are static and are set together, so whichever background mechanism is
            // waiting sees the callback.
            MyJobService.callbackReceived = true;
            MyWorker.callbackReceived = true;
        }
    }

}
