/*
 * Serves short facts from a prebuilt SQLite file shipped in the app assets, copying it over the
 * helper's database path and reading one row at a time. Topics are identified by an index shared
 * by the parallel arrays tableNames, topicTitles, topicIcons and topicGradients, and per-topic
 * progress lives in UserStore lists indexed the same way. nextKnowledge calls fixPreferenceLists
 * to pad those lists and advanceTopicIndex to step round-robin through the user's preferred
 * topics, skipping completed ones. It then reads the next row id for that topic, wrapping to 1 and
 * marking the topic completed once the table's highest id is passed. Reads assume
 * ensureDatabaseReady has already placed the copy at databasePath.
 */
package com.dratalix.knowledge;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class KnowledgeDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set by the constructor to the file path the helper opens; it is static, so every instance,
     * the copy and the existence check all use the latest value.
     */
    private static String databasePath = "";
    /**
     * Table names indexed by topic ID; fixPreferenceLists pads the per-topic UserStore lists to
     * this array's length, and the title, icon and gradient arrays follow the same order.
     */
    public static final String[] tableNames = {"table_animals", "table_numbers", "table_nature", "table_countries", "table_statistics",
            "table_food", "table_history", "table_human_body", "table_time", "table_words", "table_products", "table_science",
            "table_universe", "table_sports", "table_music", "table_world_war_2", "table_continents", "table_brain",
            "table_cars", "table_cats_dogs", "table_babies", "table_health", "table_earth", "table_from_you"
    };

    /**
     * Resolved once at class initialization through App.getContext(), so the titles keep the
     * language that was active at that moment.
     */
    public static final String topicTitles[] = {
            App.getContext().getResources().getString(R.string.topic_animals),
            App.getContext().getResources().getString(R.string.topic_numbers),
            App.getContext().getResources().getString(R.string.topic_nature),
            App.getContext().getResources().getString(R.string.topic_coutries),
            App.getContext().getResources().getString(R.string.topic_statistics),
            App.getContext().getResources().getString(R.string.topic_food),
            App.getContext().getResources().getString(R.string.topic_history),
            App.getContext().getResources().getString(R.string.topic_human_body),
            App.getContext().getResources().getString(R.string.topic_time),
            App.getContext().getResources().getString(R.string.topic_words),
            App.getContext().getResources().getString(R.string.topic_products),
            App.getContext().getResources().getString(R.string.topic_science),
            App.getContext().getResources().getString(R.string.topic_universe),
            App.getContext().getResources().getString(R.string.topic_sports),
            App.getContext().getResources().getString(R.string.topic_music),
            App.getContext().getResources().getString(R.string.topic_wwii),
            App.getContext().getResources().getString(R.string.topic_continents),
            App.getContext().getResources().getString(R.string.topic_brain),
            App.getContext().getResources().getString(R.string.topic_cars),
            App.getContext().getResources().getString(R.string.topic_cats_dogs),
            App.getContext().getResources().getString(R.string.topic_babies),
            App.getContext().getResources().getString(R.string.topic_health),
            App.getContext().getResources().getString(R.string.topic_earth),
            App.getContext().getResources().getString(R.string.topic_from_you)
    };

    /**
     * Drawable per topic ID, in the same order as tableNames.
     */
    public static final int topicIcons[] = {
            R.drawable.animals,
            R.drawable.numbers,
            R.drawable.nature,
            R.drawable.coutries,
            R.drawable.statistics,
            R.drawable.food,
            R.drawable.history,
            R.drawable.human_body,
            R.drawable.time,
            R.drawable.word,
            R.drawable.products,
            R.drawable.science,
            R.drawable.universe,
            R.drawable.sports,
            R.drawable.music,
            R.drawable.world_war_2,
            R.drawable.continents,
            R.drawable.brain,
            R.drawable.cars,
            R.drawable.cats_dogs,
            R.drawable.babies,
            R.drawable.health,
            R.drawable.earth,
            R.drawable.users
    };

    public static final int topicGradients[] = {
            R.drawable.gradient_animals,
            R.drawable.gradient_numbers,
            R.drawable.gradient_nature,
            R.drawable.gradient_countries,
            R.drawable.gradient_statistics,
            R.drawable.gradient_food,
            R.drawable.gradient_history,
            R.drawable.gradient_human_body,
            R.drawable.gradient_time,
            R.drawable.gradient_word,
            R.drawable.gradient_products,
            R.drawable.gradient_science,
            R.drawable.gradient_universe,
            R.drawable.gradient_sports,
            R.drawable.gradient_music,
            R.drawable.gradient_world_war_2,
            R.drawable.gradient_continents,
            R.drawable.gradient_brain,
            R.drawable.gradient_cars,
            R.drawable.gradient_cats_dogs,
            R.drawable.gradient_babies,
            R.drawable.gradient_health,
            R.drawable.gradient_earth,
            R.drawable.gradient_continents
    };

    /**
     * A position in the preferred-topic list, not a topic ID; it stays -1 until advanceTopicIndex
     * picks a random start, and because it is static the rotation continues across helper
     * instances.
     */
    public static int lastTopicIndex = -1;

    private final Context context;
    private SQLiteDatabase database;
    private Activity activity;

    /**
     * Static, so ensureDatabaseReady overwrites the file from assets only on its first call per
     * process; later calls copy only when the file can't be opened.
     */
    public static boolean databaseCopied = false;

    /**
     * The context must be an Activity, because it is cast for the UserStore calls; opening and
     * closing a readable database here makes the helper create the file and records its path.
     */
    public KnowledgeDatabaseHelper(Context context) {
        super(context, "knowledge_database.db", null, 1);
        this.context = context;
        activity = (Activity) context;

        SQLiteDatabase db = this.getReadableDatabase();
        databasePath = db.getPath();
        db.close();
    }

    public void ensureDatabaseReady(){
        boolean dbExists = databaseExists();

        if (!databaseCopied) {
            // Opening through the helper first makes sure a database file exists at databasePath
            // before copyDatabaseFromAssets overwrites it.
            getWritableDatabase();

            try {
                copyDatabaseFromAssets();
                Log.i("MYTAG", "Refreshing Database Helper DB");
                databaseCopied = true;
            } catch (IOException e) {
                Log.e("MYTAG", "Error Copying db: " + e.getMessage());
                // A failed copy is rethrown as an unchecked Error, and databaseCopied stays false,
                // so a later call tries the copy again.
                throw new Error("Error copying database");
            }
        } else if(!dbExists){
            getWritableDatabase();

            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Reports whether databasePath opens read-only: an SQLiteException from a missing or
     * unreadable file yields false, and a successful handle is closed at once.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDatabase = null;

        try {
            checkDatabase = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Database doesn't exist yet
        }

        if (checkDatabase != null) {
            checkDatabase.close();
        }

        return checkDatabase != null;
    }

    /**
     * Overwrites databasePath with the asset byte for byte in 1 KB chunks; read returns -1 at the
     * end of the stream, which ends the loop.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream inputStream = context.getAssets().open("knowledge_database.db");
        Log.i("MYTAG", "DB Path: " + databasePath);
        OutputStream outputStream = new FileOutputStream(databasePath);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Keeps a separate read-only handle in the database field, which close() releases; the query
     * methods use getReadableDatabase instead.
     */
    public void openDatabase(){
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Database creation logic (not needed for copying existing database)
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Copy the database again on upgrade
        if(newVersion > oldVersion){
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                Log.e("MYTAG", "IO Exception in upgrading: " + e.getMessage());
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Copy the database again on downgrade
        if(newVersion < oldVersion){
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                Log.e("MYTAG", "IO Exception in upgrading: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the next fact from a preferred topic. It closes any open handles at the start and
     * again before returning, so each call reads from a freshly opened database.
     */
    public Fact nextKnowledge(){
        close();

        UserStore store = new UserStore(activity, "newuserr");
        String preferenceListString = store.get(UserStore.preferredTopicsKey).getValue();
        Log.i("MYTAG", "Preferred topics (at dbh): " + preferenceListString);
        List<String> preferenceList = UserStore.parseList(preferenceListString);
        // Pads the last and completed lists to one entry per table before they are indexed by
        // topic ID below.
        fixPreferenceLists();


        // Select one topic, according to the previous topic
        advanceTopicIndex(preferenceList);
        // Selected topic
        int topicID;
        try {
            // The entry at lastTopicIndex in the preference list is the topic ID itself.
            topicID = Integer.parseInt(preferenceList.get(lastTopicIndex));
        } catch (NumberFormatException e){
            Random random = new Random();
            int min = 0;
            // With 24 tables max is 21, so the fallback topic is drawn from IDs 0 to 21 inclusive.
            int max = tableNames.length - 3;

            // Generate a random number between min and max (inclusive)
            topicID = random.nextInt((max - min) + 1) + min;
        }

        String selectedTopic = tableNames[topicID];
        Log.i("MYTAG", "Selected Topic ID: " + topicID);
        Log.i("MYTAG", "Selected Topic (TABLE): " + selectedTopic);

        // Last Knowledges
        String lastKnowledgeList = store.get(UserStore.lastKnowledgesKey).getValue();
        Log.i("MYTAG", "Last Knowledges: " + lastKnowledgeList);

        // The stored value is the last knowledge ID shown in this topic; for example "4" gives 5
        // to try next.
        int nextKnowledgeID = Integer.parseInt(UserStore.parseList(lastKnowledgeList).get(topicID)) + 1;
        Log.i("MYTAG", "Next Knowledge At Selected Topic: " + nextKnowledgeID);


        // Set up the database
        SQLiteDatabase db = this.getReadableDatabase();

        // Query string
        String countQuery = "SELECT * FROM sqlite_sequence WHERE name = \"" + selectedTopic + "\";";

        // sqlite_sequence holds the highest AUTOINCREMENT id of each table, used here as the row
        // count; a table with no entry there counts as 0, so every ID is past the end.
        Cursor cursor = db.rawQuery(countQuery, null);
        int numberOfKnowledges;
        cursor.moveToFirst();

        if (cursor != null && cursor.moveToFirst()) {
            String result = cursor.getString(cursor.getColumnIndex("seq"));
            numberOfKnowledges = Integer.parseInt(result);

        } else {
            numberOfKnowledges = 0;
            Log.e("MYTAG", "Cursor null!");
        }
        // Close the cursor
        cursor.close();

        Log.i("MYTAG", "Number of Knowledges at selected topic: " + numberOfKnowledges);

        // Example: with seq 12 and next ID 13, the topic is set to "1" in the completed list and
        // row 1 is served instead; advanceTopicIndex then skips the topic while it stays marked.
        if(nextKnowledgeID > numberOfKnowledges){
            // All knowledges of this topic are shown, mark it completed and start over
            Log.i("MYTAG", "All knowledges completed at this topic. Returning to the beginning...");
            List<String> completedList = UserStore.parseList(store.get(UserStore.completedKnowledgesKey).getValue());
            completedList.set(topicID, "1");
            store.putString(UserStore.completedKnowledgesKey, completedList.toString());
            nextKnowledgeID = 1;    // Reset knowledge index for this topic
        }

        // Query string
        String selectQuery = "SELECT * FROM " + selectedTopic + " WHERE _id = " + nextKnowledgeID + ";";

        cursor = db.rawQuery(selectQuery, null);
        String nextKnowledge = "";
        // A missing row leaves the fact text empty rather than failing.
        if (cursor != null && cursor.moveToFirst()) {
            nextKnowledge = cursor.getString(cursor.getColumnIndex("column_info"));
        } else {
            Log.e("MYTAG", "Cursor null!");
        }
        // Close the cursor
        cursor.close();

        Log.i("MYTAG", "Knowledge to be displayed: " + nextKnowledge);
        Fact fact = new Fact();
        fact.setKnowledgeId(nextKnowledgeID);
        fact.setTopicId(topicID);
        fact.setKnowledge(nextKnowledge);

        // Close the database
        close();

        return fact;
    }

    /**
     * Loads one fact by topic ID and row id, opening and closing the database as nextKnowledge
     * does; topicID must be a valid index into tableNames, and a missing row yields empty text.
     */
    public Fact getKnowledge(int topicID, int knowledgeID){
        close();

        UserStore store = new UserStore(activity, "newuserr");

        String selectedTopic = tableNames[topicID];
        Log.i("MYTAG", "Requested Topic ID: " + topicID);

        // Query string
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + selectedTopic + " WHERE _id = " + knowledgeID + ";";

        Cursor cursor = db.rawQuery(selectQuery, null);
        String knowledgeToBeReturned = "";
        if (cursor != null && cursor.moveToFirst()) {
            knowledgeToBeReturned = cursor.getString(cursor.getColumnIndex("column_info"));
        } else {
            Log.e("MYTAG", "Cursor null!");
        }
        // Close the cursor
        cursor.close();

        Log.i("MYTAG", "Knowledge to be displayed: " + knowledgeToBeReturned);
        Fact fact = new Fact();
        fact.setKnowledgeId(knowledgeID);
        fact.setTopicId(topicID);
        fact.setKnowledge(knowledgeToBeReturned);

        // Close the database
        close();
        return fact;
    }

    /**
     * Moves lastTopicIndex to the next position in preferenceList, wrapping from the end back to
     * 0, or picks a random position on the first call; for example, with size 3 and index 2 it
     * becomes 0. The list must hold at least one entry.
     */
    public void advanceTopicIndex(List<String> preferenceList){
        int maxIndex = preferenceList.size() - 1;
        if(lastTopicIndex == -1){
            // Generate a random Interger value for initialization, topic ID
            Random random = new Random();
            int min = 0;
            int max = maxIndex;

            // Generate a random number between min and max (inclusive)
            lastTopicIndex = random.nextInt((max - min) + 1) + min;
        } else {
            lastTopicIndex++;
            if(lastTopicIndex > maxIndex) lastTopicIndex = 0;
        }

        int firstTriedIndex = lastTopicIndex; // A constant for comparison
        // Check for completed knowledges in the topic
        UserStore store = new UserStore(activity, "newuserr");
        List<String> completedList = UserStore.parseList(store.get(UserStore.completedKnowledgesKey).getValue());

        // Skips positions whose topic is not marked "0" in the completed list (indexed by topic
        // ID), for at most one full cycle; if every one is completed it stops back where it began.
        try {
            while(!completedList.get(Integer.parseInt(preferenceList.get(lastTopicIndex))).equals("0")){
                if(lastTopicIndex == maxIndex) lastTopicIndex = 0;
                else lastTopicIndex++;

                if(lastTopicIndex == firstTriedIndex) break;
            }
        } catch (NumberFormatException e) {
            // A non-numeric entry stays chosen; nextKnowledge then falls back to a random topic.
        }
    }

    /**
     * Appends entries to the last and completed lists until each has one per table, for example
     * adding 4 when 20 are stored and there are 24 tables; longer lists are left as they are.
     */
    private void fixPreferenceLists(){
        UserStore store = new UserStore(activity, "newuserr");
        List<String> lastKnowledges = UserStore.parseList(store.get(UserStore.lastKnowledgesKey).getValue());

        int totalTopicNumber = tableNames.length;
        int difference = totalTopicNumber - lastKnowledges.size();
        if(difference > 0) store.addLastKnowledges(difference);

        List<String> completedKnowledges = UserStore.parseList(store.get(UserStore.completedKnowledgesKey).getValue());
        difference = totalTopicNumber - completedKnowledges.size();

        if(difference > 0) store.addCompletedKnowledges(difference);
    }
}
