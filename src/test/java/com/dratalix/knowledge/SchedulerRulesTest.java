/*
 * Checks KnowledgeScheduler's rules against the real clock. Rather than fixing the time, each test
 * finds the period the current hour falls in and switches periods on or off around it. PERIOD_KEYS
 * and PERIOD_HOURS must stay in the same order, night, morning, afternoon and evening, because one
 * index is used for both. The scheduler reads the stored values that periods and the tests write.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** KnowledgeScheduler's rules, set up around the hour that the test runs at. */
public class SchedulerRulesTest extends AppTestBase {

    private static final String[][] PERIOD_KEYS = {UserStore.nightOkKey, UserStore.morningOkKey,
            UserStore.afternoonOkKey, UserStore.eveningOkKey};
    /**
     * Each entry is an inclusive range of first and last hour, which periodNow compares with >=
     * and <=.
     */
    private static final int[][] PERIOD_HOURS = {KnowledgeScheduler.nightHours, KnowledgeScheduler.morningHours,
            KnowledgeScheduler.afternoonHours, KnowledgeScheduler.eveningHours};

    private final KnowledgeScheduler scheduler = new KnowledgeScheduler(RuntimeEnvironment.getApplication());

    private static int periodNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (int i = 0; i < PERIOD_HOURS.length; i++) {
            if (hour >= PERIOD_HOURS[i][0] && hour <= PERIOD_HOURS[i][1]) return i;
        }
        // The four ranges are expected to cover every hour, and an hour outside them fails the
        // test.
        throw new AssertionError("no period holds hour " + hour);
    }

    /** Turns on the current period alone, or every other period alone. */
    private static UserStore periods(boolean onlyNow) {
        UserStore store = finishedIntro();
        for (int i = 0; i < PERIOD_KEYS.length; i++) {
            // With onlyNow true, only the current period gets "1". With false, every period except
            // the current one does.
            store.putString(PERIOD_KEYS[i], (i == periodNow()) == onlyNow ? "1" : "0");
        }
        return store;
    }

    @Test
    public void onlyTheChosenPeriodsHoursAreAllowed() {
        periods(true);
        assertTrue(scheduler.isNowInAllowedHours());
        assertTrue(scheduler.canShowNow());
        periods(false);
        assertFalse(scheduler.isNowInAllowedHours());
        assertFalse(scheduler.canShowNow());
    }

    @Test
    public void theDaysAmountAndAnUnreadableShowTimeStopTheShow() {
        UserStore store = periods(true);
        // A sum of 5 is expected to block the show even in an allowed period.
        store.putInt(UserStore.knowledgeSumKey, 5);
        assertFalse(scheduler.canShowNow());

        store.putInt(UserStore.knowledgeSumKey, 0);
        // An empty show time cannot be parsed, so isShowTimeReached answers false and stores a new
        // time 600000 ms after the call.
        store.putString(UserStore.showTimeKey, "");
        long before = System.currentTimeMillis();
        assertFalse(scheduler.isShowTimeReached());
        long showTime = Long.parseLong(store.get(UserStore.showTimeKey).getValue());
        assertTrue(showTime >= before + 600000 && showTime <= System.currentTimeMillis() + 600000);
    }

    @Test
    public void theNextShowSpreadsWhatIsLeftOverTheRestOfThePeriod() {
        UserStore store = periods(true);
        store.putInt(UserStore.knowledgeAmountKey, 3);
        store.putInt(UserStore.knowledgeSumKey, 1);
        Calendar now = Calendar.getInstance();
        // The minutes left run to the end of the period's last hour; for example, at 14:20 with a
        // last hour of 17, 40 + 3 * 60 = 220.
        int minutesLeft = (60 - now.get(Calendar.MINUTE))
                + (PERIOD_HOURS[periodNow()][1] - now.get(Calendar.HOUR_OF_DAY)) * 60;

        scheduler.scheduleNextShow();

        long wait = Long.parseLong(store.get(UserStore.showTimeKey).getValue()) - now.getTimeInMillis();
        // With 3 for the day and 1 already shown, 2 are left, so the wait is 80% of the minutes
        // left divided by 2. For 220 minutes that is 88 minutes, or 5280000 ms, with a minute
        // allowed either way.
        long expected = (long) (minutesLeft * 0.8 / 2) * 60000;
        assertTrue(wait + " vs " + expected, Math.abs(wait - expected) <= 60000);

        // Nothing left to show leaves the show time as it is.
        store.putInt(UserStore.knowledgeSumKey, 3);
        // Any write would replace "42", so an unchanged value shows that nothing was scheduled.
        store.putString(UserStore.showTimeKey, "42");
        scheduler.scheduleNextShow();
        assertEquals("42", store.get(UserStore.showTimeKey).getValue());
    }
}
