/*
 * Exercises the Favourites browser on favourites written straight into UserStore as two parallel
 * lists, topics and fact rows, each headed by -1. withFavourites writes both lists after
 * finishedIntro and only then starts the screen, so the lists are in place when it loads. The
 * tests page left and right, copy, share and toggle the star, then check what is stored and shown.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;

public class FavouritesTest extends AppTestBase {

    private static String shown(Favourites activity) {
        return ((TextView) activity.findViewById(R.id.textKnowledge)).getText().toString();
    }

    private static Favourites withFavourites(String topics, String ids) {
        UserStore store = finishedIntro();
        store.putString(UserStore.favouritesTableKey, topics);
        store.putString(UserStore.favouritesIdKey, ids);
        return start(Favourites.class);
    }

    @Test
    public void browsesWithWrapAroundCopiesAndShares() {
        // Two favourites, topic 1 row 2 and topic 5 row 1. The screen opens on the first.
        Favourites activity = withFavourites("[-1, 1, 5]", "[-1, 2, 1]");
        assertEquals(KnowledgeDatabaseHelper.topicTitles[1], ((TextView) activity.findViewById(R.id.textTopic)).getText().toString());
        String first = shown(activity);

        // With two entries, right goes to the second and right again wraps to the first. Left
        // wraps the same way, from the first to the last.
        activity.onClickRight(null);
        assertEquals(5, activity.currentFact.getTopicIndex());
        activity.onClickRight(null);
        assertEquals(first, shown(activity));
        activity.onClickLeft(null);
        assertEquals(5, activity.currentFact.getTopicIndex());
        activity.onClickLeft(null);
        assertEquals(first, shown(activity));

        activity.onClickCopy(null);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Share is expected to start a chooser whose wrapped intent, under EXTRA_INTENT, carries
        // the shown fact text.
        activity.onClickShare(activity.findViewById(R.id.lottieStar));
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(first));
    }

    @Test
    public void theStarRemovesAndRestoresAndTheLastRemovalShowsTheEmptyState() {
        Favourites activity = withFavourites("[-1, 3, 5]", "[-1, 2, 1]");
        // A second UserStore on the same account name reads what the screen wrote.
        UserStore store = new UserStore(activity, "newuserr");
        LottieAnimationView star = activity.findViewById(R.id.lottieStar);
        idleUntil(() -> star.getComposition() != null);

        // The first click removes the shown favourite, topic 3. The second click puts it back at
        // the end of both lists, so the order becomes topics [5, 3] and rows [1, 2].
        star.performClick();
        assertEquals("[-1, 5]", store.get(UserStore.favouritesTableKey).getValue());
        star.performClick();
        assertEquals("[-1, 5, 3]", store.get(UserStore.favouritesTableKey).getValue());
        assertEquals("[-1, 1, 2]", store.get(UserStore.favouritesIdKey).getValue());

        // With a single favourite, removing it leaves only the -1 head and shows the empty-state
        // text.
        Favourites last = withFavourites("[-1, 3]", "[-1, 2]");
        ((LottieAnimationView) last.findViewById(R.id.lottieStar)).performClick();
        assertEquals("[-1]", store.get(UserStore.favouritesTableKey).getValue());
        assertEquals(View.VISIBLE, last.findViewById(R.id.textNoFavs).getVisibility());
    }

    @Test
    public void aStoredIndexPastTheEndShowsTheFirstFavourite() {
        UserStore store = finishedIntro();
        store.putString(UserStore.favouritesTableKey, "[-1, 3]");
        store.putString(UserStore.favouritesIdKey, "[-1, 2]");
        // The stored position 3 is past the end of a one-entry list, so the screen is expected to
        // fall back to the first favourite, topic 3.
        store.putString(UserStore.lastFavouriteViewedKey, "3");
        Favourites activity = start(Favourites.class);
        assertEquals(KnowledgeDatabaseHelper.topicTitles[3], ((TextView) activity.findViewById(R.id.textTopic)).getText().toString());
    }

    @Test
    public void noFavouritesShowsTheEmptyStateText() {
        Favourites activity = withFavourites("[-1]", "[-1]");
        // A list holding only the -1 head counts as empty: the no-favourites text shows and no
        // fact text is set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textNoFavs).getVisibility());
        assertEquals("", shown(activity));
    }
}
