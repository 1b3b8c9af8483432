/*
 * Persists per-user settings as encoded strings in a named SharedPreferences file. Each key
 * constant is a pair: index 0 is a readable label used in logs and StoredValue, and index 1 is the
 * preference key actually written. Writes pass values through ValueCodec.encode and get decodes
 * them, turning missing or empty entries into empty StoredValues. createAccount seeds a full set
 * of defaults under the name newuserr, and lists are kept in List.toString form and read back with
 * parseList.
 */
package com.dratalix.knowledge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class UserStore {

    /**
     * Name of the preferences file that every read and write of this instance goes to.
     */
    private String prefsName;
    private Context context;

    // Keys
    public static final String[]
            activeUserKey = {"ActiveUser" , "f44gzzb3q"},
            nameKey = {"Name" ,"fas6787ss^^Adz"},
            knowledgeAmountKey = {"Knowledge Amount" ,"ggkRR+Zvbn^s"},
            morningOkKey = {"Is Morning Ok" , "dafg%%Hnnmfa"},
            afternoonOkKey = {"Is Afternoon Ok" ,"yuıfbN3ZF"},
            eveningOkKey = {"Is Evening Ok" , "fhj%%cvbZedz"},
            nightOkKey = {"Is Night Ok" , "fbbnhTY24SDFz"},
            preferredTopicsKey = {"Preferred Topics", "fdbNhjEEzzz"},
            lastKnowledgesKey = {"Last Knowledges" , "ffbbNgd2sbbg"},
            completedKnowledgesKey = {"Completed Knowledges" , "nhhklppzcerttr"},
            launchedBeforeKey = {"Is Launched Before" , "gdFD+2zbBN4a"},
            lastDayOpenedKey = {"Last Day Opened" , "dsbbNN5az+%"},
            knowledgeSumKey = {"Knowledge Sum So Far" , "gnnYY&gzAh"},
            favouritesTableKey = {"Favourites Table" , "safNNmeertt"},
            favouritesIdKey = {"Favourites ID" ,"bbVVGeEYaj"},
            lastFavouriteViewedKey = {"Last Favourite Viewed" , "sdbbgTEqqzhjuı"},
            showTimeKey = {"Show Time" , "ezzxdefloıun"},
            versionCodeKey = {"Version Code" , "bnntyZSZZab"},
            dontShowRateAppKey = {"Dont Show Rate App" , "cvVVgtanjukkl"},
            showRateAppTodayKey = {"Show Rate App Today" , "bnHHtrFDFFRer"},
            languageCodeKey = {"Language Code" , "saf%GsNNtewaol"},
            unlockAdsKey = {"Unlock Ads" , "dsGG4CVB12ZXS"};

    public UserStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences update at once, so a
     * following get sees the new value.
     */
    public void putString(String[] key, String value) {

        // A fresh random shift and padding are chosen on each write, so storing the same value
        // twice yields different stored text.
        ValueCodec codec = new ValueCodec();

        SharedPreferences preferences = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        String text;
        text = codec.encode(value);

        SharedPreferences.Editor editor = preferences.edit();
        // Only key[1] names the entry; renaming it would leave previously stored data unreachable.
        editor.putString(key[1], text);
        editor.apply();
    }

    /**
     * Stored as encoded decimal text, the same as putString, so get(key).getIntValue() reads it
     * back.
     */
    public void putInt(String[] key, int value) {

        ValueCodec codec = new ValueCodec();

        SharedPreferences preferences = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        String text;
        text = codec.encode(String.valueOf(value));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key[1], text);
        editor.apply();
    }

    public StoredValue get(String[] key) {

        ValueCodec codec = new ValueCodec();

        SharedPreferences preferences = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        String text;
        // A missing entry returns the default "no_value", which holds no '%' and so decodes to
        // empty text; an encoded empty value also decodes to empty, and both become an empty
        // StoredValue.
        text = preferences.getString(key[1], "no_value");
        String retrievedValue = codec.decode(text);

        StoredValue value;
        if (retrievedValue.equals("no_value") || retrievedValue.equals("")) {
            Log.e("MYTAG", "No data from " + key[0]);
            value = new StoredValue(key[0], "");
        } else {
            value = new StoredValue(key[0], retrievedValue);
        }
        return value;
    }

    public static boolean accountExists(Activity activity, String accountName) {

        boolean result;
        SharedPreferences preferences = activity.getSharedPreferences(accountName, android.content.Context.MODE_PRIVATE);
        // Only the presence of the name entry is checked, not its value, and the file checked is
        // the one named accountName.
        if (preferences.contains(nameKey[1])) {
            result = true;
            Log.i("MYTAG", accountName + " account exists.");
        } else {
            result = false;
            Log.i("MYTAG", accountName + " account does not exist.");
        }

        return result;
    }

    public static void createAccount(Activity activity, String accountName) {

        ValueCodec codec = new ValueCodec();
        // The file name is fixed to newuserr whatever accountName is, matching the name
        // KnowledgeScheduler opens; accountName is stored only as the preferred-topics value.
        final String newName = "newuserr";



        Calendar today = Calendar.getInstance();
        // Packs the date as year * 1000 + day of year, so day 45 fills the last three digits as
        // 045 and later days compare larger.
        int d = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);

        SharedPreferences preferences = activity.getSharedPreferences(newName, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Log.i("MYTAG", "Launched for the first time");
        editor.putString(nameKey[1], codec.encode(newName));
        // Defaults are five knowledges, with morning, afternoon and evening on, night off, and
        // nothing shown yet.
        editor.putString(knowledgeAmountKey[1], codec.encode("5"));
        editor.putString(morningOkKey[1], codec.encode("1"));
        editor.putString(afternoonOkKey[1], codec.encode("1"));
        editor.putString(eveningOkKey[1], codec.encode("1"));
        editor.putString(nightOkKey[1], codec.encode("0"));
        editor.putString(preferredTopicsKey[1], codec.encode(accountName.toString()));
        editor.putString(lastKnowledgesKey[1], codec.encode(newLastKnowledgesList().toString()));
        editor.putString(completedKnowledgesKey[1], codec.encode(newCompletedTopicsList().toString()));
        editor.putString(launchedBeforeKey[1], codec.encode("0"));
        editor.putString(lastDayOpenedKey[1], codec.encode(String.valueOf(d)));
        editor.putString(knowledgeSumKey[1], codec.encode("0"));
        editor.putString(favouritesTableKey[1], codec.encode("[-1]"));
        editor.putString(favouritesIdKey[1], codec.encode("[-1]"));
        editor.putString(lastFavouriteViewedKey[1], codec.encode("1"));
        // A show time of 0 is already past, so isShowTimeReached passes on the first check.
        editor.putString(showTimeKey[1], codec.encode("0"));
        editor.putString(versionCodeKey[1], codec.encode("0"));
        editor.putString(dontShowRateAppKey[1], codec.encode("0"));
        editor.putString(showRateAppTodayKey[1], codec.encode("0"));
        editor.putString(languageCodeKey[1], codec.encode("NONE"));
        editor.putString(unlockAdsKey[1], codec.encode("0"));
        // All defaults go through one editor and one apply, so they are saved together.
        editor.apply();
        Log.i("MYTAG", "Local account has been created with ID: " + newName);
    }

    // Pass List as String and retrieve back to List
    public static List<String> parseList(String listString) {
        // listString must carry the surrounding brackets and use ", " between items, as
        // List.toString writes; "[1, 0]" gives ["1", "0"] and "[]" gives one empty item. The
        // result is fixed-size.
        return Arrays.asList(listString
                .substring(1, listString.length() - 1)  // Chop the '[' and ']' from either end of the string
                .split(", "));              // Split the string into its constituent parts
    }

    public static List<String> copyList(List<String> list) {

        // Returns a growable ArrayList with the same elements, so callers can add to it.
        List<String> newList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            newList.add(list.get(i));
        }
        return newList;
    }

    public static List<String> newLastKnowledgesList() {

        // Holds one "1" per table in KnowledgeDatabaseHelper.tableNames; three tables give [1, 1,
        // 1].
        int tableSize = KnowledgeDatabaseHelper.tableNames.length;
        List<String> list = new ArrayList<String>();
        int i = 0;
        while (i < tableSize) {
            list.add("1");
            i++;
        }
        Log.i("MYTAG", "Empty Last Knowledges: " + list.toString());
        return list;
    }

    public static List<String> newCompletedTopicsList() {

        // Same length as the last-knowledges list, with a "0" for each table.
        int tableSize = KnowledgeDatabaseHelper.tableNames.length;
        List<String> list = new ArrayList<String>();
        int i = 0;
        while (i < tableSize) {
            list.add("0");
            i++;
        }
        Log.i("MYTAG", "Empty Completed Topics: " + list.toString());
        return list;
    }



    // Add newCount number of empty sections for LastKnowledges
    public void addLastKnowledges(int newCount) {

        List<String> list = parseList(get(lastKnowledgesKey).getValue());
        list = copyList(list); // Arrays.asList is fixed-size, copy to allow adding
        // Appends newCount "1" entries and rewrites the list, so "[1, 1]" with 2 becomes "[1, 1,
        // 1, 1]"; a zero or negative count rewrites it unchanged.
        for (int i = 0; i < newCount; i++) {
            list.add("1");
        }
        putString(lastKnowledgesKey, list.toString());
    }

    // Add newCount number of empty sections for CompletedKnowledges
    public void addCompletedKnowledges(int newCount) {

        List<String> list = parseList(get(completedKnowledgesKey).getValue());
        list = copyList(list); // Arrays.asList is fixed-size, copy to allow adding
        // Same as addLastKnowledges but pads with "0", so calling both with one count keeps
        // equal-length lists equal in length.
        for (int i = 0; i < newCount; i++) {
            list.add("0");
        }
        putString(completedKnowledgesKey, list.toString());
    }

}
