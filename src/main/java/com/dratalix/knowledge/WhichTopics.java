/*
 * Onboarding screen listing every topic from KnowledgeDatabaseHelper's title and icon arrays, with
 * the selection held in the static selectedTopics array indexed by topic ID. Stored preferred
 * topic IDs are marked as selected on open, a tap on a row toggles it through TopicAdapter, and
 * Continue saves the selected IDs as a list string before opening WhichLanguage.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

public class WhichTopics extends AppCompatActivity {

    /**
     * Static, and replaced with a fresh array sized to the topic count in each onCreate.
     */
    public static boolean[] selectedTopics;

    // The topic adaptor
    TopicAdapter topicAdapter;
    // The topic data model
    TopicData topicData;
    // The ListView
    ListView topicListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_which_topics);
        final UserStore store = new UserStore(this, "newuserr");

        final String[] titles = KnowledgeDatabaseHelper.topicTitles;
        int[] iconIDs = KnowledgeDatabaseHelper.topicIcons;
        LottieAnimationView[] checkedAnimationViews = new LottieAnimationView[titles.length];
        selectedTopics = new boolean[titles.length];

        topicData = new TopicData(titles, iconIDs, checkedAnimationViews);

        // Construct the data source
        // Create the adapter to convert the array to views
        topicAdapter = new TopicAdapter(this, topicData, this);
        // Attach the adapter to a ListView
        topicListView = findViewById(R.id.topicListView);
        topicListView.setAdapter(topicAdapter);

        (new BackgroundAnimator(this, findViewById(R.id.containerWhichTopics))).start();

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calls toggle once for every title equal to the tapped row's title.
                for(int i = 0; i < titles.length; i++){
                    if(topicData.getTitle(position).equals(titles[i]))
                        topicAdapter.toggle(position);
                }
            }
        });


        List<String> preferenceList = UserStore.parseList(store.get(UserStore.preferredTopicsKey).getValue());

        // Each stored entry must be a numeric topic ID below titles.length, or parseInt or the
        // array index throws.
        for(int i = 0; i < preferenceList.size(); i++)
            selectedTopics[Integer.parseInt(preferenceList.get(i))] = true;

        TextView textContinue = findViewById(R.id.textContinue);
        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStore store = new UserStore(WhichTopics.this, "newuserr");

                List<String> preferenceList = new ArrayList<>();

                // Collects IDs in ascending order; for topics 0, 3 and 7 the stored string is "[0,
                // 3, 7]", and an empty selection stores "[]".
                for (int i = 0; i < selectedTopics.length; i++){
                    if(selectedTopics[i]){
                        preferenceList.add(i + "");
                    }
                }

                store.putString(UserStore.preferredTopicsKey, preferenceList.toString());
                Intent i = new Intent(WhichTopics.this, WhichLanguage.class);
                startActivity(i);
            }
        });
    }
}
