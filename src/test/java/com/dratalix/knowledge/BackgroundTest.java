/*
 * Robolectric tests of the background side: the scheduled work and the job service that roll the
 * account over to a new day and register ScreenBroadcastReceiver on the application. They also
 * cover the receiver's reaction to screen events and MainActivity, the screen it starts. Day state
 * is written to the "newuserr" store beforehand, and registered receivers are counted from the
 * application's shadow. Work on other threads is waited for with idleUntil.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** The periodic work that registers the screen receiver, and the fact over the lock screen. */
public class BackgroundTest extends AppTestBase {

    private static long screenReceivers() {
        // Counts only ScreenBroadcastReceiver registrations, so other receivers on the application
        // do not affect the checks for exactly one.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ScreenBroadcastReceiver).count();
    }

    private static int today() {
        Calendar today = Calendar.getInstance();
        // Encodes a date as year*1000 plus day of year, so day 41 gives year*1000 + 41. today() -
        // 1 differs from today() even on the first day of a year, which is all these tests need.
        return today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
    }

    private static UserStore yesterdaysAccount() {
        UserStore store = finishedIntro();
        // Yesterday as the last day opened, with 3 facts counted, lets the tests see the roll-over
        // back to 0.
        store.putInt(UserStore.lastDayOpenedKey, today() - 1);
        store.putInt(UserStore.knowledgeSumKey, 3);
        return store;
    }

    private static void assertNewDay(UserStore store) {
        // A new day means the sum is back at 0, the rating flag is "1" and the last day opened is
        // today.
        assertEquals(0, store.get(UserStore.knowledgeSumKey).getIntValue());
        assertEquals("1", store.get(UserStore.showRateAppTodayKey).getValue());
        assertEquals(today(), store.get(UserStore.lastDayOpenedKey).getIntValue());
    }

    @Test
    public void theFactScreenSchedulesWorkThatResetsTheDayAndRegistersTheReceiver() {
        UserStore store = yesterdaysAccount();
        start(Main2Activity.class);

        // The receiver is registered from work on another thread, so the looper is pumped until
        // one appears.
        idleUntil(() -> screenReceivers() == 1);
        assertEquals(1, screenReceivers());
        assertNewDay(store);
    }

    @Test
    public void belowApi28TheJobServiceDoesTheSameAndSkipsAnAnsweredProbe() {
        UserStore store = yesterdaysAccount();
        // create and then startCommand with start id 1 run one start of the service.
        MyJobService service = Robolectric.buildService(MyJobService.class, new Intent()).create().startCommand(0, 1).get();

        // Waits on the sum reset, then idles a further second of looper time for what the service
        // posts after it.
        idleUntil(() -> store.get(UserStore.knowledgeSumKey).getIntValue() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNewDay(store);
        assertEquals(1, screenReceivers());

        // The receiver that is now registered answers the next run's probe.
        service.startScreenReceiver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MyJobService.callbackReceived);
        assertEquals(1, screenReceivers());
    }

    private static Intent screenOff() {
        Application app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ReceiverRegistrar.getInstance(app).registerReceiver(new ScreenBroadcastReceiver(), filter);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read from the application's shadow because the receiver runs outside any
        // activity; the result is null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static UserStore allDayAccount() {
        UserStore store = finishedIntro();
        store.putString(UserStore.nightOkKey, "1");
        return store;
    }

    @Test
    public void screenOffShowsAFactOverTheLockScreenWhenAllowed() {
        allDayAccount();
        Intent shown = screenOff();
        assertEquals(MainActivity.class.getName(), className(shown));
        // NEW_TASK is required for starting an activity from a context that is not an activity,
        // such as a receiver.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screenOffShowsNothingOnceTheDaysAmountIsShown() {
        // A sum of 5 already counted today is enough for screen-off to start nothing.
        allDayAccount().putInt(UserStore.knowledgeSumKey, 5);
        assertNull(screenOff());
    }

    @Test
    public void gotItAndShowAgainCountTheFactAndSetTheNextShowTime() {
        UserStore store = allDayAccount();
        // An amount of 100 keeps the daily limit far away, so both taps below are counted.
        store.putInt(UserStore.knowledgeAmountKey, 100);
        MainActivity activity = start(MainActivity.class);
        // The date line must start with today's day of the month followed by a space.
        assertTrue(((TextView) activity.findViewById(R.id.textDate)).getText().toString()
                .startsWith(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));
        assertFalse(((TextView) activity.findViewById(R.id.textKnowledge)).getText().toString().isEmpty());
        Fact fact = activity.fact;

        long before = System.currentTimeMillis();
        activity.onClickGotIt(null);
        List<String> last = UserStore.parseList(store.get(UserStore.lastKnowledgesKey).getValue());
        // lastKnowledgesKey holds a list indexed by topic; Got it stores the shown fact's row id
        // at its topic's position.
        assertEquals(String.valueOf(fact.getFactIndex()), last.get(fact.getTopicIndex()));
        assertEquals(1, store.get(UserStore.knowledgeSumKey).getIntValue());
        // The show time is stored in milliseconds and must be no earlier than the moment before
        // the tap.
        assertTrue(Long.parseLong(store.get(UserStore.showTimeKey).getValue()) >= before);
        assertFalse(MainActivity.isResumed);

        // The list and the show time are reset, so that Show again can be checked on its own.
        store.putString(UserStore.lastKnowledgesKey, UserStore.newLastKnowledgesList().toString());
        store.putString(UserStore.showTimeKey, "0");
        activity.onClickShowAgain(null);
        // Show again leaves the last-facts list untouched, but still counts the fact (sum 2) and
        // sets a new show time.
        assertEquals(UserStore.newLastKnowledgesList().toString(), store.get(UserStore.lastKnowledgesKey).getValue());
        assertEquals(2, store.get(UserStore.knowledgeSumKey).getIntValue());
        assertTrue(Long.parseLong(store.get(UserStore.showTimeKey).getValue()) >= before);
    }

    @Test
    public void aResumeLongAfterUserPresentForwardsToTheFactScreen() {
        finishedIntro();
        ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_USER_PRESENT));
        // A screen-on right after user-present keeps the user-present state.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(2, ScreenBroadcastReceiver.screenState);

        MainActivity soon = start(MainActivity.class);
        assertFalse(soon.isFinishing());

        // Moving userPresentTime 10 s into the past makes the next MainActivity finish at once and
        // start Main2Activity; right after user-present it stays open.
        ScreenBroadcastReceiver.userPresentTime -= 10000;
        MainActivity late = start(MainActivity.class);
        assertTrue(late.isFinishing());
        assertEquals(Main2Activity.class.getName(), className(nextStarted(late)));

        ScreenBroadcastReceiver.userPresentTime -= 10000;
        // Once user-present lies 20 s back, a screen-on no longer keeps state 2 and sets it to 1.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(1, ScreenBroadcastReceiver.screenState);
    }
}
