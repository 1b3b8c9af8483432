/*
 * Runs translation on the fact screen and loading on the today-in-history screen against local
 * HTTP servers, TranslationServer and HistoryServer. Each server starts on port 0 and is reached
 * through a system property that points the app at its actual port. The servers are kept in fields
 * so stopServers can stop them after every test, including failed ones. Results arrive
 * asynchronously, so tests wait with idleUntil on TranslateTask.translated, the activity's loaded
 * flag or the latest toast before asserting.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import standin.HistoryServer;
import standin.TranslationServer;

/** Translation and today in history, against the stand-in servers. */
public class WebServicesTest extends AppTestBase {

    private TranslationServer translation;
    private HistoryServer history;

    @After
    public void stopServers() {
        // The null checks cover tests that never started one of the servers.
        if (translation != null) translation.stop();
        if (history != null) history.stop();
    }

    private static String shown(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.textKnowledge)).getText().toString();
    }

    /**
     * Returns the resource id the translate button's background was created from, so the icon can
     * be compared by id.
     */
    private static int backgroundOf(Main2Activity activity) {
        return shadowOf(((Button) activity.findViewById(R.id.buttonTranslate)).getBackground()).getCreatedFromResId();
    }

    private Main2Activity factScreenIn(String language) throws IOException {
        // Port 0 lets the server take any free port, which port() reports. The URL property is set
        // before the activity starts.
        translation = new TranslationServer(0);
        System.setProperty("knowledge.translate.url", "http://127.0.0.1:" + translation.port() + "/translate");
        finishedIntro().putString(UserStore.languageCodeKey, language);
        return start(Main2Activity.class);
    }

    @Test
    public void translatesRestoresAndShowsTheCachedTranslation() throws IOException {
        Main2Activity activity = factScreenIn("de");
        String original = shown(activity);

        // The first tap requests a translation. The text gains an attribution line at its end, and
        // the button switches to the untranslate icon.
        activity.onClickTranslate(null);
        idleUntil(() -> TranslateTask.translated);
        String translated = shown(activity);
        assertTrue(translated.endsWith("\n\nPowered by Yandex.Translate"));
        assertFalse(translated.startsWith(original));
        assertEquals(R.drawable.untranslate_icon, backgroundOf(activity));

        // A second tap restores the original text without a request.
        activity.onClickTranslate(null);
        assertEquals(original, shown(activity));
        assertEquals(R.drawable.translate_icon, backgroundOf(activity));

        translation.stop(); // a new request would now fail
        // A third tap must show the translation kept from the first, with translated still true.
        activity.onClickTranslate(null);
        assertEquals(translated, shown(activity));
        assertTrue(TranslateTask.translated);
    }

    @Test
    public void noLanguageOrEnglishAsksForALanguage() throws IOException {
        // Both "NONE" and "en" are expected to open WhichLanguage with the "set_language" message
        // instead of translating.
        for (String language : new String[] {"NONE", "en"}) {
            Main2Activity activity = factScreenIn(language);
            activity.onClickTranslate(null);
            Intent next = nextStarted(activity);
            assertEquals(WhichLanguage.class.getName(), className(next));
            assertEquals("set_language", next.getStringExtra("message"));
            // Each pass starts its own server in factScreenIn, so this one is stopped before the
            // next pass overwrites the field.
            translation.stop();
        }
    }

    @Test
    public void anUnreachableServiceShowsAToast() throws IOException {
        Main2Activity activity = factScreenIn("fr");
        // Stopping the server before the tap makes the request fail, which should end in the
        // unavailable toast with translated left false.
        translation.stop();
        activity.onClickTranslate(null);
        String unavailable = activity.getString(R.string.translation_unavailable);
        idleUntil(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        assertFalse(TranslateTask.translated);
    }

    private ActivityController<TodayInHistory> historyOf(String events) throws IOException {
        // Events are tab-separated lines of month, day, year, text and link, written to a
        // temporary file that the server reads.
        Path file = Files.createTempFile("events", ".tsv");
        Files.writeString(file, events);
        history = new HistoryServer(file, 0);
        System.setProperty("knowledge.history.url", "http://127.0.0.1:" + history.port() + "/date/");
        // setup takes the activity through create, start and resume, so the load can begin before
        // the test waits on loaded.
        return Robolectric.buildActivity(TodayInHistory.class).setup();
    }

    @Test
    public void todaysEventsAreSortedByYearAndBrowsedWithWrapAround() throws IOException {
        Calendar today = Calendar.getInstance();
        // Calendar months start at zero, hence the + 1 so the lines match today's date.
        String date = (today.get(Calendar.MONTH) + 1) + "\t" + today.get(Calendar.DAY_OF_MONTH) + "\t";
        // The later year is written first, so seeing 1805 first shows that the events are sorted
        // by year.
        TodayInHistory activity = historyOf(date + "1969\tLater event.\thttps://example.org/later\n"
                + date + "1805\tEarlier event.\thttps://example.org/earlier\n").get();
        idleUntil(() -> activity.loaded);
        TextView year = activity.findViewById(R.id.labelYear);

        assertEquals("1805", year.getText().toString());
        assertEquals("Earlier event.", ((TextView) activity.findViewById(R.id.textHistory)).getText().toString());
        assertEquals("https://example.org/earlier", ((TextView) activity.findViewById(R.id.textMore)).getText().toString());
        assertEquals(activity.getString(R.string.event), ((TextView) activity.findViewById(R.id.labelHistoryType)).getText().toString());
        activity.onClickRight(null);
        assertEquals("1969", year.getText().toString());
        activity.onClickRight(null);
        assertEquals("1805", year.getText().toString());
        activity.onClickLeft(null);
        assertEquals("1969", year.getText().toString());
        activity.onClickLeft(null);

        // The interstitial shows after the counted run of next taps, then the count starts over.
        TodayInHistory.adCounter = 15;
        // From 15, this next tap is expected to show the interstitial and set the counter to -25.
        activity.onClickRight(null);
        assertEquals(-25, TodayInHistory.adCounter);

        // The share text starts with the date label and the shown event, 1969 here because the
        // last tap moved to it.
        activity.onClickShare(null);
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.dateLabel + ": in 1969, Later event."));
    }

    @Test
    public void backOnTheScreenShareWaitsForTheReload() throws IOException {
        Calendar today = Calendar.getInstance();
        ActivityController<TodayInHistory> screen = historyOf((today.get(Calendar.MONTH) + 1) + "\t"
                + today.get(Calendar.DAY_OF_MONTH) + "\t1805\tAn event.\thttps://example.org\n");
        TodayInHistory activity = screen.get();
        idleUntil(() -> activity.loaded);

        history.stop(); // the reload fails
        // Taking the lifecycle back to resume starts a reload that fails. Share is then expected
        // to start nothing rather than share the earlier event.
        screen.pause().stop().restart().start().resume();
        activity.onClickShare(null);
        assertNull(nextStarted(activity));
    }

    @Test
    public void aDateWithNoEventsShowsAToast() throws IOException {
        // The only event is dated month 2, day 30, a date that never occurs. The load finds
        // nothing, shows the toast and leaves loaded false.
        TodayInHistory activity = historyOf("2\t30\t1900\tNever happened.\thttps://example.org\n").get();
        String cant = activity.getString(R.string.cant_get_history);
        idleUntil(() -> cant.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(cant, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.loaded);
    }
}
