/*
 * Lets the user pick a translation language from a spinner and saves its code in the UserStore.
 * The spinner lists the names from TranslateTask.buildLanguageMap in sorted order, with a "select
 * language" prompt placed first. The initial selection comes from the saved code, or from the
 * system locale when nothing usable is saved. Continue stores the chosen code, or "NONE" for the
 * prompt, then opens Main2Activity when the "message" extra is "set_language", and AllDone
 * otherwise.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class WhichLanguage extends AppCompatActivity {

    private ArrayAdapter<String> languageAdapter;
    private Spinner languageSpinner;
    /**
     * The "message" extra from the launching intent; it stays null when there are no extras.
     */
    String nextAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_which_language);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nextAction = extras.getString("message");
        }

        BackgroundAnimator backgroundAnimator = new BackgroundAnimator(this, findViewById(R.id.containerWhichLanguage));
        backgroundAnimator.start();

        TextView buttonContinue = findViewById(R.id.textContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                languageSpinner = findViewById(R.id.languagesSpinner);
                String chosenLanguage = languageSpinner.getSelectedItem().toString();
                String languageCode = null;
                // Choosing the prompt row stores the marker "NONE", which the preselection below
                // treats the same as no saved language.
                if (chosenLanguage.equals(getResources().getString(R.string.spinner_select_language))) {
                    languageCode = "NONE";
                } else {
                    languageCode = TranslateTask.getLanguageCode(chosenLanguage);
                }

                UserStore userStore = new UserStore(WhichLanguage.this, "newuserr");
                userStore.putString(UserStore.languageCodeKey, languageCode);

                if ( (nextAction != null) && (nextAction.equals("set_language")) ) {
                    Intent intent = new Intent(WhichLanguage.this, Main2Activity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(WhichLanguage.this, AllDone.class);
                    startActivity(intent);
                }
            }
        });

        // keySet and values of one HashMap iterate in matching order, so index a in codes belongs
        // to the name at index a in names.
        HashMap<String, String> hashMap = TranslateTask.buildLanguageMap();
        Set<String> names = hashMap.keySet();
        Object[] codes = hashMap.values().toArray();

        String[] spinnerItems = new String[names.size()];
        for (int i =0; i<names.size(); i++) {
            spinnerItems[i] = names.toArray()[i].toString();
        }
        // Sorting first and then inserting gives the prompt row 0. For example,
        // ["French","German"] becomes ["French","German",null] after copyOf, and then
        // ["Select","French","German"].
        Arrays.sort(spinnerItems);
        spinnerItems = insertItem(Arrays.copyOf(spinnerItems, spinnerItems.length + 1), 0, getResources().getString(R.string.spinner_select_language));

        languageSpinner = findViewById(R.id.languagesSpinner);

        languageAdapter = new ArrayAdapter<String>(this, R.layout.custom_row_languages, spinnerItems);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);

        UserStore userStore = new UserStore(this, "newuserr");
        String preferredLanguageCode = userStore.get(UserStore.languageCodeKey).getValue();

        // With no usable saved code, the spinner row whose name matches the device locale's
        // language code is selected. If nothing matches, it stays on the prompt.
        if ( (preferredLanguageCode == null) || (preferredLanguageCode.equals("")) || (preferredLanguageCode.equals("NONE"))) {
            String languageCode = Locale.getDefault().getLanguage();
            Log.i("MYTAG", "System Lang: " + languageCode);
            for (int a = 0; a<codes.length; a++) {
                if (languageCode.equals(codes[a])) {
                    for (int b=0; b<spinnerItems.length; b++) {
                        if (spinnerItems[b].equals(names.toArray()[a].toString())) {
                            languageSpinner.setSelection(b);
                        }
                    }
                }

            }
        } else {

            HashMap<String, String> languages = TranslateTask.buildLanguageMap();
            Object[] languageCodes = languages.values().toArray();
            Object[] languageNames = languages.keySet().toArray();
            // If the saved code is missing from the map, index stays 0 and the map's first name is
            // used.
            int index = 0;
            for (int i=0; i<languageCodes.length; i++) {
                if (languageCodes[i].toString().equals(preferredLanguageCode)) {
                    index = i;
                }
            }

            String languageName = languageNames[index].toString();
            Log.i("MYTAG", "Preferred Lang: " + languageName);

            for (int spinnerCounter = 0; spinnerCounter<spinnerItems.length; spinnerCounter++) {

                if (languageName.equals(spinnerItems[spinnerCounter])) {
                    languageSpinner.setSelection(spinnerCounter);
                }
            }
        }
    }

    /**
     * Fills in place, so the caller must pass an array one slot longer than its data, as the
     * copyOf call does, for nothing to be lost.
     */
    public static String[] insertItem(String[] array, int index, String item) {

        // Shifts the elements after the index one place right, in place; the last element is dropped
        for (int i = array.length - 1; i > index; i--) {
            array[i] = array[i - 1];
        }
        array[index] = item;
        return array;
    }

}
