/*
 * Checks the main fact screen, Main2Activity: what it shows when it starts, what Got it and Show
 * again store, and how the star adds and removes favourites. Each case starts from finishedIntro,
 * reads the activity's currentFact and the textKnowledge view, and reads back the UserStore values
 * the buttons write. Those values hold lists in their string form, which UserStore.parseList
 * splits.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;

import java.util.List;

public class FactScreenTest extends AppTestBase {

    /**
     * Returns the fact text shown in textKnowledge.
     */
    static String shownText(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.textKnowledge)).getText().toString();
    }

    @Test
    public void gotItRecordsTheFactAndShowsTheNextTopic() {
        UserStore store = finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        Fact first = activity.currentFact;

        assertFalse(shownText(activity).isEmpty());
        assertEquals(KnowledgeDatabaseHelper.topicTitles[first.getTopicIndex()],
                ((TextView) activity.findViewById(R.id.textTopic)).getText().toString());
        // A new account stores "1" as each topic's last fact, so row 2 comes first.
        assertEquals(2, first.getFactIndex());

        activity.onClickGotIt(activity.findViewById(R.id.buttonGotIt));

        // Got it writes the shown fact's row into that topic's slot of the last-knowledges list,
        // so the slot's "1" becomes "2".
        List<String> last = UserStore.parseList(store.get(UserStore.lastKnowledgesKey).getValue());
        assertEquals("2", last.get(first.getTopicIndex()));
        // The next fact comes from the following topic and wraps after the last one; for example,
        // topic 23 moves to (23 + 1) % 24 = 0.
        assertEquals((first.getTopicIndex() + 1) % 24, activity.currentFact.getTopicIndex());
        assertEquals(activity.currentFact.getText(), shownText(activity));
        assertNotEquals(first.getText(), shownText(activity));
    }

    @Test
    public void showAgainMovesOnWithoutRecording() {
        UserStore store = finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        String before = store.get(UserStore.lastKnowledgesKey).getValue();
        int topic = activity.currentFact.getTopicIndex();

        activity.onClickShowAgain(activity.findViewById(R.id.buttonShowAgain));

        // Show again only rotates the topic, so the stored list string must not change at all.
        assertEquals(before, store.get(UserStore.lastKnowledgesKey).getValue());
        assertEquals((topic + 1) % 24, activity.currentFact.getTopicIndex());
    }

    @Test
    public void theStarAddsAndRemovesTheFavourite() {
        UserStore store = finishedIntro();
        Main2Activity activity = start(Main2Activity.class);
        Fact fact = activity.currentFact;
        LottieAnimationView star = activity.findViewById(R.id.lottieStar);
        // The star is clicked only after its Lottie composition has loaded, because the test then
        // reads and sets its animation progress.
        idleUntil(() -> star.getComposition() != null);

        star.performClick();
        // Favourites are two parallel lists, topics and fact rows, each headed by -1. Adding a
        // favourite appends its pair; for example, topic 5 row 2 gives "[-1, 5]" and "[-1, 2]".
        assertEquals("[-1, " + fact.getTopicIndex() + "]", store.get(UserStore.favouritesTableKey).getValue());
        assertEquals("[-1, " + fact.getFactIndex() + "]", store.get(UserStore.favouritesIdKey).getValue());

        // Progress 1 is the filled star, so this click removes the favourite, and the animation is
        // expected to return to 0.
        star.setProgress(1f);
        star.performClick();
        assertEquals("[-1]", store.get(UserStore.favouritesTableKey).getValue());
        assertEquals(0f, star.getProgress(), 0f);
    }

    @Test
    public void aStoredFavouriteShowsAFilledStarOnBothFactScreens() {
        UserStore store = finishedIntro();
        KnowledgeDatabaseHelper.lastTopicIndex = 0; // the next fact is topic 1's, row 2
        // Both lists hold the pair at the same position, so index 1 of each names topic 1, row 2.
        store.putString(UserStore.favouritesTableKey, "[-1, 1]");
        store.putString(UserStore.favouritesIdKey, "[-1, 2]");

        Main2Activity main2 = start(Main2Activity.class);
        idleUntil(() -> ((LottieAnimationView) main2.findViewById(R.id.lottieStar)).getComposition() != null);
        assertTrue(((LottieAnimationView) main2.findViewById(R.id.lottieStar)).getProgress() > 0.9f);

        // Resetting the static index lets MainActivity pick topic 1 as well, whatever
        // Main2Activity left in it.
        KnowledgeDatabaseHelper.lastTopicIndex = 0;
        MainActivity main = start(MainActivity.class);
        idleUntil(() -> ((LottieAnimationView) main.findViewById(R.id.lottieStar)).getComposition() != null);
        assertEquals(1, main.fact.getTopicIndex());
        assertTrue(((LottieAnimationView) main.findViewById(R.id.lottieStar)).getProgress() > 0.9f);
    }
}
