/*
 * Tests the rules in KnowledgeDatabaseHelper and UserStore that the fact screens rely on, without
 * opening those screens. They cover which topic comes next, which facts are chosen, how short
 * per-topic lists are filled out, and how stored values are encoded and parsed. The helper's
 * lastTopicIndex is static, so tests set it before advancing. readyDatabase calls
 * ensureDatabaseReady before any nextKnowledge call, and nextKnowledge reads and updates the
 * stored lists.
 */
package com.dratalix.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The rules that the fact screens rest on: topic rotation, wrap, list padding, stored values. */
public class KnowledgeRulesTest extends AppTestBase {

    /**
     * A plain Robolectric activity, built but not started, serves as the context for the helper
     * and the store.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private KnowledgeDatabaseHelper readyDatabase() {
        KnowledgeDatabaseHelper helper = new KnowledgeDatabaseHelper(activity);
        helper.ensureDatabaseReady();
        return helper;
    }

    @Test
    public void rotationSkipsCompletedTopicsByTheirTopicId() {
        UserStore store = finishedIntro();
        List<String> completed = UserStore.newCompletedTopicsList();
        // Topic 7 is marked completed in its slot of the per-topic list.
        completed.set(7, "1");
        store.putString(UserStore.completedKnowledgesKey, completed.toString());

        // From position 0 of the chosen list ["3", "7", "9"], the next position holds topic 7.
        // Topic 7 is completed by its topic id, so rotation moves on to position 2, topic 9.
        KnowledgeDatabaseHelper.lastTopicIndex = 0;
        new KnowledgeDatabaseHelper(activity).advanceTopicIndex(Arrays.asList("3", "7", "9"));
        assertEquals(2, KnowledgeDatabaseHelper.lastTopicIndex);

        // Past the end it starts again at the first position.
        new KnowledgeDatabaseHelper(activity).advanceTopicIndex(Arrays.asList("3", "7", "9"));
        assertEquals(0, KnowledgeDatabaseHelper.lastTopicIndex);
    }

    @Test
    public void onlyChosenTopicsAreShown() {
        UserStore store = finishedIntro();
        store.putString(UserStore.preferredTopicsKey, "[4, 11]");
        KnowledgeDatabaseHelper helper = readyDatabase();
        for (int i = 0; i < 4; i++) {
            int topic = helper.nextKnowledge().getTopicIndex();
            // Every fact drawn must come from topic 4 or 11, the only topics in the preferred
            // list.
            assertEquals(true, topic == 4 || topic == 11);
        }
    }

    @Test
    public void aTopicReadToItsEndIsCompletedAndStartsAgainAtItsFirstFact() {
        UserStore store = finishedIntro();
        store.putString(UserStore.preferredTopicsKey, "[2]");
        List<String> last = UserStore.newLastKnowledgesList();
        last.set(2, "3"); // nature has three facts
        store.putString(UserStore.lastKnowledgesKey, last.toString());

        // Topic 2's last fact is its final row, so the helper wraps to row 1 and sets the topic's
        // completed slot to "1".
        Fact fact = readyDatabase().nextKnowledge();

        assertEquals(1, fact.getFactIndex());
        assertNotEquals("", fact.getText());
        assertEquals("1", UserStore.parseList(store.get(UserStore.completedKnowledgesKey).getValue()).get(2));
    }

    @Test
    public void shortPerTopicListsArePaddedToEveryTable() {
        UserStore store = finishedIntro();
        // Lists shorter than the 24 topics are expected to be padded by nextKnowledge: last facts
        // with "1" and completed flags with "0".
        store.putString(UserStore.lastKnowledgesKey, UserStore.newLastKnowledgesList().subList(0, 20).toString());
        store.putString(UserStore.completedKnowledgesKey, UserStore.newCompletedTopicsList().subList(0, 21).toString());

        readyDatabase().nextKnowledge();

        List<String> last = UserStore.parseList(store.get(UserStore.lastKnowledgesKey).getValue());
        List<String> completed = UserStore.parseList(store.get(UserStore.completedKnowledgesKey).getValue());
        assertEquals(24, last.size());
        assertEquals("1", last.get(23));
        assertEquals(24, completed.size());
        assertEquals("0", completed.get(23));
    }

    @Test
    public void storedValuesRoundTripAndListsParse() {
        // Encoding must change the text and decoding must give it back. The input "no_value"
        // decodes to an empty string.
        ValueCodec codec = new ValueCodec();
        String encoded = codec.encode("[0, 5, 12]");
        assertNotEquals("[0, 5, 12]", encoded);
        assertEquals("[0, 5, 12]", codec.decode(encoded));
        assertEquals("", codec.decode("no_value"));

        assertEquals(Arrays.asList("0", "5", "12"), UserStore.parseList("[0, 5, 12]"));
        // An empty list parses to one empty string, not to an empty list.
        assertEquals(Arrays.asList(""), UserStore.parseList("[]"));

        UserStore store = new UserStore(activity, "newuserr");
        store.putInt(UserStore.knowledgeSumKey, 7);
        assertEquals(7, store.get(UserStore.knowledgeSumKey).getIntValue());
        // nameKey, which this test never stores, reads as 0 as an int.
        assertEquals(0, store.get(UserStore.nameKey).getIntValue());
    }
}
