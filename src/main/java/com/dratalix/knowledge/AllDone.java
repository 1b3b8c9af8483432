/*
 * Final onboarding screen: it shows the stored knowledge amount inside two explanatory texts. On
 * Start it sets the launched-before flag to "1" and opens Main2Activity.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class AllDone extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_done);
        new BackgroundAnimator(AllDone.this, findViewById(R.id.containerAllDone)).start();

        StringBuilder stringBuilder;
        // Uses the same store name as the other screens, so it reads the amount that HowManyWords
        // saved.
        UserStore userStore = new UserStore(this, "newuserr");
        String numOfFacts = userStore.get(UserStore.knowledgeAmountKey).getValue();

        // clarify1 gets the number wrapped in <b> tags and is rendered through Html.fromHtml, so
        // the count shows in bold; clarify3 receives the plain number.
        stringBuilder = new StringBuilder("<b>");
        stringBuilder.append(numOfFacts);
        stringBuilder.append("</b>");
        String clarify1Text = getResources().getString(R.string.clarify1, stringBuilder.toString());
        String clarify3Text = getResources().getString(R.string.clarify3, numOfFacts);

        ((TextView)findViewById(R.id.textClarify1)).setText(Html.fromHtml(clarify1Text));
        ((TextView)findViewById(R.id.textClarify3)).setText(Html.fromHtml(clarify3Text));

        TextView start = findViewById(R.id.textStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserStore userStore = new UserStore(AllDone.this, "newuserr");
                // The flag is written before the next activity starts. This activity is not
                // finished, so Back returns here.
                userStore.putString(UserStore.launchedBeforeKey, "1");
                Intent intent = new Intent(AllDone.this, Main2Activity.class);
                startActivity(intent);
            }
        });
    }
}
