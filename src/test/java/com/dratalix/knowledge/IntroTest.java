/*
 * Walks the intro screens in order: HowManyWords, WhichPeriods, WhichTopics, WhichLanguage and
 * AllDone. Each runs on an account that freshAccount creates by starting Main2Activity once. Each
 * test changes the screen's controls and taps Continue or Start. It then reads back what was
 * stored in UserStore and which activity nextStarted reports as launched. Native graphics mode
 * gives the period buttons' bitmaps real pixels for isGrey to sample.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The intro screens, HowManyWords to AllDone, from an account made by a fresh start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroTest extends AppTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starting Main2Activity once with no account runs first-launch setup, which creates
     * "newuserr" with its default values. The returned store reads that same account.
     */
    private static UserStore freshAccount() {
        start(Main2Activity.class);
        return new UserStore(org.robolectric.RuntimeEnvironment.getApplication(), "newuserr");
    }

    @Test
    public void howManyWordsStepsAndStoresTheCount() {
        UserStore store = freshAccount();
        HowManyWords activity = start(HowManyWords.class);
        assertEquals("5", text(activity, R.id.textNumOfFacts));

        // Two pluses take 5 to 15, and four minuses end at 1. A plus from 1 gives 3, so the step
        // is smaller at the low end.
        activity.onClickPlus(null);
        activity.onClickPlus(null);
        assertEquals("15", text(activity, R.id.textNumOfFacts));
        for (int i = 0; i < 4; i++) activity.onClickMinus(null);
        assertEquals("1", text(activity, R.id.textNumOfFacts));
        activity.onClickPlus(null);
        assertEquals("3", text(activity, R.id.textNumOfFacts));

        activity.findViewById(R.id.textContinue).performClick();
        assertEquals(3, store.get(UserStore.knowledgeAmountKey).getIntValue());
        // Continue also stores a show time in milliseconds, which must be positive.
        assertTrue(Long.parseLong(store.get(UserStore.showTimeKey).getValue()) > 0);
        assertEquals(WhichPeriods.class.getName(), className(nextStarted(activity)));
    }

    @Test
    public void theCountStopsAtBothEndsAndTheHeadingFollowsTheExtra() {
        freshAccount();
        HowManyWords activity = start(HowManyWords.class,
                new Intent().putExtra("message", "change_preferences"));
        assertEquals(activity.getString(R.string.change_preferences), text(activity, R.id.textWelcome));

        // Twenty-five taps each way is more than enough to reach both limits: the count stops at
        // 100 and at 1.
        for (int i = 0; i < 25; i++) activity.onClickPlus(null);
        assertEquals("100", text(activity, R.id.textNumOfFacts));
        for (int i = 0; i < 25; i++) activity.onClickMinus(null);
        assertEquals("1", text(activity, R.id.textNumOfFacts));
    }

    /**
     * Samples the centre pixel of the button's bitmap background. Equal red, green and blue means
     * grey, which marks a period that is off.
     */
    private static boolean isGrey(ImageButton button) {
        Bitmap bitmap = ((BitmapDrawable) button.getBackground()).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void periodsToggleShowTheirStateAndAreStored() {
        UserStore store = freshAccount();
        WhichPeriods activity = start(WhichPeriods.class);
        ImageButton morning = activity.findViewById(R.id.imageButtonMorning);
        ImageButton night = activity.findViewById(R.id.imageButtonNight);

        // The new account chose morning, afternoon and evening.
        assertFalse(isGrey(morning));
        assertTrue(isGrey(night));

        // Each click toggles its period, so morning goes off and night comes on.
        morning.performClick();
        night.performClick();
        assertTrue(isGrey(morning));
        assertFalse(isGrey(night));

        // Continue stores each period as "0" or "1". Afternoon stays "1" from the fresh account.
        activity.findViewById(R.id.textContinue).performClick();
        assertEquals("0", store.get(UserStore.morningOkKey).getValue());
        assertEquals("1", store.get(UserStore.afternoonOkKey).getValue());
        assertEquals("1", store.get(UserStore.nightOkKey).getValue());
        assertEquals(WhichTopics.class.getName(), className(nextStarted(activity)));
    }

    @Test
    public void continueShowsOnlyWhileAPeriodIsChosen() {
        freshAccount();
        WhichPeriods activity = start(WhichPeriods.class);
        View continueText = activity.findViewById(R.id.textContinue);
        // Morning, afternoon and evening start on, so turning off the first two still leaves
        // Continue shown. Turning off evening leaves no period and hides it, and turning on night
        // brings it back.
        activity.findViewById(R.id.imageButtonMorning).performClick();
        activity.findViewById(R.id.imageButtonAfternoon).performClick();
        assertEquals(View.VISIBLE, continueText.getVisibility());
        activity.findViewById(R.id.imageButtonEvening).performClick();
        assertEquals(View.INVISIBLE, continueText.getVisibility());
        activity.findViewById(R.id.imageButtonNight).performClick();
        assertEquals(View.VISIBLE, continueText.getVisibility());
    }

    @Test
    public void topicsListToggleAndStore() {
        UserStore store = freshAccount();
        WhichTopics activity = start(WhichTopics.class);
        ListView list = activity.findViewById(R.id.topicListView);
        // populateItems makes the ListView create its rows so that getChildAt can return them.
        shadowOf(list).populateItems();
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(KnowledgeDatabaseHelper.topicTitles[0],
                ((TextView) list.getChildAt(0).findViewById(R.id.textTopicTitle)).getText().toString());
        assertTrue(WhichTopics.selectedTopics[1]);
        LottieAnimationView check = list.getChildAt(1).findViewById(R.id.lottieTopic);
        idleUntil(() -> check.getComposition() != null);

        // Clicking row 1 clears the static selectedTopics flag for topic 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(WhichTopics.selectedTopics[1]);

        activity.findViewById(R.id.textContinue).performClick();
        String stored = store.get(UserStore.preferredTopicsKey).getValue();
        // With topic 1 dropped, the stored list starts "[0, 2, 3, " and holds 23 of the 24 topic
        // numbers.
        assertTrue(stored.startsWith("[0, 2, 3, "));
        assertEquals(23, UserStore.parseList(stored).size());
        assertEquals(WhichLanguage.class.getName(), className(nextStarted(activity)));
    }

    @Test
    public void languageSpinnerPreselectsAndStoresTheCode() {
        UserStore store = freshAccount();
        // A stored code of "de" makes the spinner open on German.
        store.putString(UserStore.languageCodeKey, "de");
        WhichLanguage activity = start(WhichLanguage.class);
        Spinner spinner = activity.findViewById(R.id.languagesSpinner);
        // Position 0 is the select-a-language prompt, followed by language names from Afrikaans to
        // Welsh.
        assertEquals(activity.getString(R.string.spinner_select_language), spinner.getItemAtPosition(0));
        assertEquals("Afrikaans", spinner.getItemAtPosition(1));
        assertEquals("Welsh", spinner.getItemAtPosition(spinner.getCount() - 1));
        assertEquals("German", spinner.getSelectedItem());

        // Choosing the prompt stores "NONE" as the language code and carries on to AllDone.
        spinner.setSelection(0);
        activity.findViewById(R.id.textContinue).performClick();
        assertEquals("NONE", store.get(UserStore.languageCodeKey).getValue());
        assertEquals(AllDone.class.getName(), className(nextStarted(activity)));

        // Started with the "set_language" message, Continue stores the chosen language's code,
        // "ga" for Irish, and returns to Main2Activity instead of AllDone.
        WhichLanguage fromTranslate = start(WhichLanguage.class, new Intent().putExtra("message", "set_language"));
        Spinner languages = fromTranslate.findViewById(R.id.languagesSpinner);
        languages.setSelection(((ArrayAdapter<String>) languages.getAdapter()).getPosition("Irish"));
        fromTranslate.findViewById(R.id.textContinue).performClick();
        assertEquals("ga", store.get(UserStore.languageCodeKey).getValue());
        assertEquals(Main2Activity.class.getName(), className(nextStarted(fromTranslate)));
    }

    @Test
    public void allDoneShowsTheCountAndStartsTheFacts() {
        UserStore store = freshAccount();
        // The amount is stored before AllDone starts, so its texts show 15.
        store.putInt(UserStore.knowledgeAmountKey, 15);
        AllDone activity = start(AllDone.class);
        CharSequence clarify1 = ((TextView) activity.findViewById(R.id.textClarify1)).getText();
        assertTrue(clarify1.toString().contains("15"));
        // The first bold span in the first clarification covers exactly the number.
        StyleSpan[] bold = ((Spanned) clarify1).getSpans(0, clarify1.length(), StyleSpan.class);
        assertEquals("15", clarify1.subSequence(((Spanned) clarify1).getSpanStart(bold[0]),
                ((Spanned) clarify1).getSpanEnd(bold[0])).toString());
        assertTrue(text(activity, R.id.textClarify3).contains("15"));

        // Start marks the account as launched before, then opens the fact screen. That screen is
        // started from the same intent to check that it shows a fact.
        activity.findViewById(R.id.textStart).performClick();
        assertEquals("1", store.get(UserStore.launchedBeforeKey).getValue());
        Intent next = nextStarted(activity);
        assertEquals(Main2Activity.class.getName(), className(next));
        Main2Activity facts = start(Main2Activity.class, next);
        assertFalse(text(facts, R.id.textKnowledge).isEmpty());
    }
}
