/*
 * Robolectric tests that drive the screens through their click handlers and check what each one
 * leaves behind. That can be the intent it starts (read with nextStarted, often unwrapped from a
 * chooser), the toast it shows, the popup menu it opens, or the values it writes to the "newuserr"
 * store. Most tests first call finishedIntro, so Main2Activity starts with a ready account and a
 * current fact. The rating tests count taps on Got it and set the daily flag by hand to step
 * through days.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Sharing, reporting, searching, sending a fact, the options menu, About, rating, deep links. */
public class ActionsTest extends AppTestBase {

    /**
     * Takes the next started intent, asserts that it is a chooser, and returns the intent wrapped
     * inside it, or null if the chooser carries no EXTRA_INTENT.
     */
    private static Intent chosen(android.app.Activity activity) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareReportAndSearchTheShownFact() {
        finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        Fact fact = activity.currentFact;

        activity.onClickShare(activity.findViewById(R.id.buttonTranslate));
        String shared = chosen(activity).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must contain the shown fact and end with the combined_share string.
        assertTrue(shared.contains(fact.getText()));
        assertTrue(shared.endsWith(activity.getString(R.string.combined_share)));

        activity.onClickReportFact(null);
        Intent mail = chosen(activity);
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The report body names the fact's topic title, looked up by its topic index, in brackets
        // before the fact text, as in "(title): text".
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(
                "(" + KnowledgeDatabaseHelper.topicTitles[fact.getTopicIndex()] + "): " + fact.getText()));

        activity.onClickGoogleFact(null);
        Intent search = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The search intent is a view intent whose data URI carries the fact text as the q query
        // parameter.
        assertEquals(fact.getText(), search.getData().getQueryParameter("q"));
    }

    @Test
    public void sendUsFactsMailsOnlyAWrittenFact() {
        SendUsFacts activity = start(SendUsFacts.class);
        // Sending with the field empty starts nothing and shows only the write_a_fact toast.
        activity.onClickSend(null);
        assertNull(nextStarted(activity));
        assertEquals(activity.getString(R.string.write_a_fact), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editFact)).setText("Snails have teeth.");
        activity.onClickSend(null);
        Intent mail = chosen(activity);
        // The written text goes into the mail body unchanged.
        assertEquals("Snails have teeth.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("contact@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void everyOptionsMenuItemReachesItsScreen() {
        finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        activity.onClickOptions(activity.findViewById(R.id.buttonTranslate));
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The popup holds eight items; the six listed next are each checked against the activity
        // class that clicking them starts.
        assertEquals(8, menu.size());
        int[] items = {R.id.menuChangePreferences, R.id.menuFavourites, R.id.menuHistory, R.id.menuSendFact,
                R.id.menuRemoveAds, R.id.menuAbout};
        Class<?>[] screens = {HowManyWords.class, Favourites.class, TodayInHistory.class, SendUsFacts.class,
                RemoveAds.class, About.class};
        // Each click leaves exactly one started intent, and nextStarted takes it off the queue, so
        // item i is paired with screens[i].
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), className(nextStarted(activity)));
        }

        Favourites favourites = start(Favourites.class);
        // Favourites opens its own popup from its star view, and About in that popup starts the
        // same About screen.
        favourites.onClickOptions(favourites.findViewById(R.id.lottieStar));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        popup.getMenu().performIdentifierAction(R.id.menuAbout, 0);
        assertEquals(About.class.getName(), className(nextStarted(favourites)));
    }

    @Test
    public void aboutListsCreditsAndOffersRateShareAndFeedback() {
        About activity = start(About.class);
        ListView credits = activity.findViewById(R.id.listViewAbout);
        assertEquals("Fact Sources:", credits.getAdapter().getItem(0));
        assertEquals("http://translate.yandex.com/", credits.getAdapter().getItem(credits.getAdapter().getCount() - 1));
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());

        // About starts a market link for this package, then a chooser with combined_share as text,
        // then a mail chooser to the contact address.
        activity.onClickRateUs(null);
        assertEquals("market://details?id=com.dratalix.knowledge", nextStarted(activity).getDataString());
        activity.onClickShare(null);
        assertEquals(activity.getString(R.string.combined_share), chosen(activity).getStringExtra(Intent.EXTRA_TEXT));
        activity.onClickSendFeedback(null);
        assertEquals("contact@example.com", chosen(activity).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Each tap on Got it moves to the next fact and counts towards the rating prompt.
     */
    private static void tapGotIt(Main2Activity activity, int times) {
        for (int i = 0; i < times; i++) {
            activity.onClickGotIt(activity.findViewById(R.id.buttonGotIt));
        }
    }

    @Test
    public void theRatingPromptAsksOnceADayAfterTenTapsAndRatingEndsIt() {
        UserStore store = finishedIntro();
        store.putString(UserStore.showRateAppTodayKey, "1");
        Main2Activity activity = start(Main2Activity.class);

        // Nine taps are not enough. The tenth tap, on a day flagged with showRateAppTodayKey "1",
        // shows the prompt and sets the flag to "0".
        tapGotIt(activity, 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tapGotIt(activity, 1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("0", store.get(UserStore.showRateAppTodayKey).getValue());

        // Rate now opens this app's store page and sets dontShowRateAppKey to "1".
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.dratalix.knowledge", nextStarted(activity).getDataString());
        assertEquals("1", store.get(UserStore.dontShowRateAppKey).getValue());

        // Ended for good: a day flagged for rating asks no more.
        ShadowAlertDialog.reset();
        store.putString(UserStore.showRateAppTodayKey, "1");
        tapGotIt(activity, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterOnlyClosesThePromptAndNeverEndsTheAsking() {
        UserStore store = finishedIntro();
        store.putString(UserStore.showRateAppTodayKey, "1");
        Main2Activity activity = start(Main2Activity.class);
        tapGotIt(activity, 10);
        // Later starts nothing and leaves dontShowRateAppKey at "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(nextStarted(activity));
        assertEquals("0", store.get(UserStore.dontShowRateAppKey).getValue());

        // Not again on the same day.
        ShadowAlertDialog.reset();
        // The prompt already set the day flag to "0", so one tap is enough to show that nothing
        // appears.
        tapGotIt(activity, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The next flagged day asks again; "never" ends it.
        store.putString(UserStore.showRateAppTodayKey, "1");
        // The tap count stays past ten, so a single tap after the flag is set again brings the
        // prompt back.
        tapGotIt(activity, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(nextStarted(activity));
        assertEquals("1", store.get(UserStore.dontShowRateAppKey).getValue());
    }

    @Test
    public void aDeepLinkOpensThatStorePageAndOtherMessagesDoNot() {
        // Only a message that starts with "#direct_to_app*" is a deep link; the text after the
        // star is the package whose store page opens after HowManyWords starts.
        Main2Activity linked = start(Main2Activity.class,
                new Intent().putExtra("message", "#direct_to_app*com.example.app"));
        assertEquals(HowManyWords.class.getName(), className(nextStarted(linked)));
        assertEquals("market://details?id=com.example.app", nextStarted(linked).getDataString());

        // Without the leading # the same text opens no store page; HowManyWords still starts
        // first.
        Main2Activity plain = start(Main2Activity.class, new Intent().putExtra("message", "direct_to_app*com.example.app"));
        assertEquals(HowManyWords.class.getName(), className(nextStarted(plain)));
        assertNull(nextStarted(plain));
    }
}
