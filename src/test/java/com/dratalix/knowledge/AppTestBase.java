/*
 * Base class of the Robolectric tests. Before each test it puts the app's static fields back,
 * clears the billing store and runs the androidx.startup provider. After each test it stops
 * WorkManager's executor and clears the WorkManager and startup singletons, so that the next
 * test's provider builds them afresh. The static helpers build a finished account, start
 * activities, read started intents and pump the main looper for work done on other threads.
 */
package com.dratalix.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts each test as a fresh process would: the app's statics at their first values and
 * WorkManager initialised by its provider, as Android does at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshProcess() {
        // Statics outlive a test in the same JVM; without these resets, a value left behind by one
        // test would leak into the next.
        KnowledgeDatabaseHelper.databaseCopied = false;
        KnowledgeDatabaseHelper.lastTopicIndex = -1;
        Main2Activity.adCounter = 0;
        TodayInHistory.adCounter = 0;
        TranslateTask.translated = false;
        TranslateTask.translatedText = "";
        ScreenBroadcastReceiver.screenState = 0;
        ScreenBroadcastReceiver.userPresentTime = 0;
        ScreenBroadcastReceiver.screenOnTime = 0;
        StandInStore.clear();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dratalix.knowledge.androidx-startup");
    }

    @After
    public void endProcess() throws InterruptedException {
        // Work still running ends with its test, as with its process, so that no worker asleep
        // in its probe registers a receiver in the next test.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            // shutdownNow interrupts running workers, and awaitTermination waits up to 10 s for
            // them to end before the singletons are cleared.
            ExecutorService executor = (ExecutorService) workManager.getConfiguration().getExecutor();
            executor.shutdownNow();
            executor.awaitTermination(10, TimeUnit.SECONDS);
        }
        // Clearing both WorkManager instances and the startup singleton lets the next freshProcess
        // initialise them again instead of reusing this test's.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // The name is fully qualified because this package has its own AppInitializer class.
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
    }

    /** An account that has been through the intro, as AllDone leaves it. */
    static UserStore finishedIntro() {
        // A plain Activity that is built but not started is enough as the context for
        // createAccount.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UserStore.createAccount(activity, allTopics());
        UserStore store = new UserStore(RuntimeEnvironment.getApplication(), "newuserr");
        store.putString(UserStore.launchedBeforeKey, "1");
        return store;
    }

    static String allTopics() {
        // With three topic tables this gives "[0, 1, 2]"; with no table it still gives "[0]".
        StringBuilder list = new StringBuilder("[0");
        for (int i = 1; i < KnowledgeDatabaseHelper.tableNames.length; i++) {
            list.append(", ").append(i);
        }
        return list.append("]").toString();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        // Idling first runs posted work, so a start queued on the main looper is seen. Each call
        // takes one intent off the queue and returns null when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, as answers from other threads arrive. */
    static void idleUntil(BooleanSupplier condition) {
        // The wait gives up after 10 s of wall time without failing; the caller's assertions then
        // report what is missing.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Sleeping 20 ms between idles gives other threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
