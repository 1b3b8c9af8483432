/*
 * Decides whether a knowledge may be shown now and when the next one should appear, reading and
 * writing settings in the newuserr UserStore. canShowNow passes only when three checks all pass:
 * the current hour is in an enabled day period, the stored sum is below the stored amount, and the
 * stored show time has passed. scheduleNextShow spreads the remaining knowledges over the enabled
 * minutes left today and stores the next show time, which isShowTimeReached later compares against
 * the clock. Day periods are inclusive hour ranges held in the shared static arrays.
 */
package com.dratalix.knowledge;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

public class KnowledgeScheduler {

    /**
     * Used only to open a UserStore; each check opens a fresh one.
     */
    Context context;

    /**
     * Each pair is an inclusive [first, last] hour of day, so 7 to 11 covers 07:00 through 11:59;
     * the four pairs cover all 24 hours with no gaps, so every hour falls into exactly one branch
     * of scheduleNextShow.
     */
    public final static int[] morningHours = {7, 11};
    public final static int[] afternoonHours = {12, 17};
    public final static int[] eveningHours = {18, 23};
    public final static int[] nightHours = {0, 6};

    public KnowledgeScheduler(Context context) {
        this.context =context;
    }

    public boolean canShowNow() {

        boolean result;
        boolean hours, can, show;

        // All three checks run before they are combined, so isShowTimeReached can repair an
        // unreadable show time even when an earlier check already fails.
        hours = isNowInAllowedHours();
        can = isBelowPreferredAmount();
        show = isShowTimeReached();

        if (hours && can && show) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    // Return true if local time is between certain set hours, false if it is not
    public boolean isNowInAllowedHours() {

        boolean result;
        int hour;
        // newuserr is the preferences name that createAccount writes its defaults under.
        UserStore store = new UserStore(context, "newuserr");
        String morningOk, afternoonOk, eveningOk, nightOk;
        int[] morning = new int[2], afternoon = new int[2], evening = new int[2], night = new int[2];
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Log.i ("MYTAG", "Hour: " + hour);

        // A missing flag reads back as empty text, which is not "1", so that period counts as
        // disabled.
        morningOk = store.get(UserStore.morningOkKey).getValue();
        afternoonOk = store.get(UserStore.afternoonOkKey).getValue();
        eveningOk = store.get(UserStore.eveningOkKey).getValue();
        nightOk = store.get(UserStore.nightOkKey).getValue();

        // 25-26 is an hour range that never matches
        morning[0] = 25; morning[1] = 26;
        afternoon[0] = 25; afternoon[1] = 26;
        evening[0] = 25; evening[1] = 26;
        night[0] = 25; night[1] = 26;

        if (morningOk.equals("1")) {
            morning[0] = morningHours[0];
            morning[1] = morningHours[1];
        }

        if (afternoonOk.equals("1")) {
            afternoon[0] = afternoonHours[0];
            afternoon[1] = afternoonHours[1];
        }

        if (eveningOk.equals("1")) {
            evening[0] = eveningHours[0];
            evening[1] = eveningHours[1];
        }

        if (nightOk.equals("1")) {
            night[0] = nightHours[0];
            night[1] = nightHours[1];
        }

        // && binds tighter than ||, so each period is tested as its own inclusive range; hour 17
        // with afternoon enabled matches 12..17, while hour 17 with only evening enabled does not.
        if (hour >= morning[0] && hour <= morning[1]|| hour >= afternoon[0] && hour <= afternoon[1] || hour >= evening[0] && hour <= evening[1] || hour >= night[0] && hour <= night[1]) {
            result = true;
            Log.i("MYTAG", "Time is within the boundries");
        } else {
            result = false;
            Log.i("MYTAG", "Time is not within the boundries");
        }


        return result;
    }

    // Check if amount of shown knowledges is less than preferred amount
    private boolean isBelowPreferredAmount() {

        boolean result;
        int amount;
        int sum;
        UserStore store = new UserStore(context, "newuserr");

        // Both read as 0 when missing or non-numeric, and 0 < 0 is false, so an unset store never
        // permits a show.
        amount = store.get(UserStore.knowledgeAmountKey).getIntValue();
        sum = store.get(UserStore.knowledgeSumKey).getIntValue();

        if (sum<amount) {
            Log.i("MYTAG", "Amount is less than preferred amount. Can show more...");
            result = true;
        } else {
            Log.i("MYTAG", "Amount is not less than preferred amount. Can not show more...");
            result = false;
        }
        return result;
    }

    public boolean isShowTimeReached() {
        boolean result;

        // 600 * 1000 = 600000 fits in an int before it widens to long.
        long plusTime = 600*1000; // 10 mins to millis

        long currentTime;
        long showTime;
        UserStore store = new UserStore(context, "newuserr");

        currentTime = Calendar.getInstance().getTimeInMillis();

        try {
            // createAccount seeds "0", so a fresh account is due at once; a missing value reads as
            // empty text and fails to parse.
            showTime = Long.parseLong(store.get(UserStore.showTimeKey).getValue());
        } catch (NumberFormatException e) {
            // Recovery moves the show time ten minutes ahead and saves it, so this call returns
            // false and later calls find a readable value.
            showTime = currentTime + plusTime;
            store.putString(UserStore.showTimeKey, String.valueOf(showTime));
            Log.e("MYTAG", "Error reading showtime value. Will update show time to 10 mins later");
        }
        // Inclusive, so reaching the exact millisecond counts as due.
        if (currentTime >= showTime) {
            Log.i("MYTAG", "Time has come. Can show");
            result = true;
        } else {
            Log.i("MYTAG", "Time has not come yet. Can not show");
            result = false;
        }
        return result;
    }

    public void scheduleNextShow() {

        int knowledgeSum;
        int knowledgesLeft;
        int minutesLeft = 0;
        double minutesLeftPercentaged;
        long timeNow;
        long futureShowTime;
        double nextShowInMinutes;
        UserStore store = new UserStore(context, "newuserr");
        String nightOk, morningOk, afternoonOk, eveningOk;

        knowledgeSum = store.get(UserStore.knowledgeSumKey).getIntValue();
        // Remaining shows are the amount minus the sum; an amount of 5 with a sum of 3 leaves 2.
        knowledgesLeft = store.get(UserStore.knowledgeAmountKey).getIntValue() - knowledgeSum;

        // Returning here leaves the previously stored show time untouched.
        if (knowledgesLeft < 1) {
            Log.i("MYTAG", "Knowledge left is 0. Not calculating future time.");
            return;
        }

        nightOk = store.get(UserStore.nightOkKey).getValue();
        morningOk = store.get(UserStore.morningOkKey).getValue();
        afternoonOk = store.get(UserStore.afternoonOkKey).getValue();
        eveningOk = store.get(UserStore.eveningOkKey).getValue();

        int nightFirst, morningFirst, afternoonFirst, eveningFirst;
        int nightLast, morningLast, afternoonLast, eveningLast;

        int nightDuration, morningDuration, afternoonDuration, eveningDuration;

        nightFirst = nightHours[0];
        morningFirst = morningHours[0];
        afternoonFirst = afternoonHours[0];
        eveningFirst = eveningHours[0];

        nightLast = nightHours[1];
        morningLast = morningHours[1];
        afternoonLast = afternoonHours[1];
        eveningLast = eveningHours[1];

        // Whole-period lengths are added only for enabled periods that lie wholly after the
        // current one.
        morningDuration = (morningLast - morningFirst + 1) * 60;        // 5 hours (but last hour is 59 minute)
        afternoonDuration = (afternoonLast - afternoonFirst + 1) * 60;  // 6 hours (but last hour is 59 minute)
        eveningDuration = (eveningLast - eveningFirst + 1) * 60;        // 6 hours (but last hour is 59 minute)

        int hourRightNow, minuteRightNow;

        // One Calendar reading supplies both the current period position and the base time, so the
        // two agree.
        Calendar calNow = Calendar.getInstance();
        hourRightNow = calNow.get(Calendar.HOUR_OF_DAY);
        minuteRightNow = calNow.get(Calendar.MINUTE);



        // Counts enabled minutes from now to the end of the day: the full lengths of later enabled
        // periods plus the rest of the current period if it is enabled. At 14:20 with afternoon
        // and evening on, that is 360 + (60 - 20) + (17 - 14) * 60 = 580.
        if (hourRightNow >= nightFirst && hourRightNow <= nightLast) {

            if (morningOk.equals("1")) {
                minutesLeft += morningDuration;
            }
            if (afternoonOk.equals("1")) {
                minutesLeft += afternoonDuration;
            }
            if (eveningOk.equals("1")) {
                minutesLeft += eveningDuration;
            }
            if (nightOk.equals("1")) {
                // Minutes until the night period ends at 07:00; 05:30 gives 30 + 60 = 90.
                minutesLeft += (60 - minuteRightNow) + (nightLast - hourRightNow) * 60;
            }
        } else if (hourRightNow >= morningFirst && hourRightNow <= morningLast) {

            if (afternoonOk.equals("1")) {
                minutesLeft += afternoonDuration;
            }
            if (eveningOk.equals("1")) {
                minutesLeft += eveningDuration;
            }
            if (morningOk.equals("1")) {
                minutesLeft += (60 - minuteRightNow) + (morningLast - hourRightNow)*60;
            }
        } else if (hourRightNow >= afternoonFirst && hourRightNow <= afternoonLast) {

            if (eveningOk.equals("1")) {
                minutesLeft += eveningDuration;
            }
            if (afternoonOk.equals("1")) {
                minutesLeft += (60 - minuteRightNow) + (afternoonLast - hourRightNow)*60;
            }
        } else if (hourRightNow >= eveningFirst && hourRightNow <= eveningLast) {

            if (eveningOk.equals("1")) {
                minutesLeft += (60 - minuteRightNow) + (eveningLast - hourRightNow)*60;
            }
        }
        Log.i("MYTAG", "Knowledge Left: " + knowledgesLeft);
        Log.i("MYTAG", "Minutes Left: " + (minutesLeft));

        // Only 80% of the window is spread over the remaining shows, so 580 becomes 464.
        minutesLeftPercentaged = minutesLeft*0.8;
        Log.i("MYTAG", "Minutes Left Percentaged: " + minutesLeftPercentaged);

        // Even spacing per remaining show: 464 / 2 = 232 minutes. When no enabled minutes remain
        // today this is 0, and the show becomes due at once.
        nextShowInMinutes = minutesLeftPercentaged/knowledgesLeft;
        Log.i("MYTAG", "NextShowInMinutes: " + nextShowInMinutes);

        timeNow = calNow.getTimeInMillis();
        // The cast applies to nextShowInMinutes alone and drops its fraction before the multiply,
        // so 154.7 minutes becomes 154 * 60000 ms.
        futureShowTime = (long) nextShowInMinutes * 60 * 1000 + timeNow;
        Log.i("MYTAG", "Time Now: " + timeNow);
        Log.i("MYTAG", "Future Show Time: " + futureShowTime);

        // isShowTimeReached parses this value back as a long.
        store.putString(UserStore.showTimeKey, String.valueOf(futureShowTime));
    }



    // delta = difference in millis
    public static boolean areTimesClose(long timeNow, long timeThen, long delta) {

        boolean result;

        // True when the absolute gap is at most delta, in either order; 1000 and 1500 are close
        // with delta 500 and not close with delta 499.
        if (timeNow >= timeThen) {
            if (timeNow - timeThen > delta) {
                result = false;
                Log.i("MYTAG", "Times are not close");
            } else {
                result = true;
                Log.i("MYTAG", "Times are close");
            }
        } else {
            if (timeThen - timeNow > delta) {
                result = false;
                Log.i("MYTAG", "Times are not close");
            } else {
                result = true;
                Log.i("MYTAG", "Times are close");
            }
        }

        return result;
    }


}
