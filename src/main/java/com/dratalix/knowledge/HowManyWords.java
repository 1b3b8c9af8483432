/*
 * Lets the user pick how many facts to receive, between 1 and 100, and saves the choice before
 * opening WhichPeriods. The count starts from the stored knowledge amount. The plus and minus
 * buttons read the number back from the text view and step it, and factCount mirrors the shown
 * value so the continue handler can store it. A "change_preferences" extra only swaps the heading
 * text.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

public class HowManyWords extends AppCompatActivity {

    String message;
    private int factCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_many_words);
        new BackgroundAnimator(HowManyWords.this, findViewById(R.id.containerHowManyWords)).start();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("message");
        }

        if(message != null){
            if(message.equals("change_preferences")) {
                ((TextView) findViewById(R.id.textWelcome)).setText(getResources().getString(R.string.change_preferences));
            }
        }

        final UserStore userStore = new UserStore(this, "newuserr");

        // Captured once when the screen is created, so showTimeKey stores the time the screen
        // opened, not the time of the tap.
        final Calendar calendar = Calendar.getInstance();

        //number of Words Window
        final int defaultKnowledgeAmount = userStore.get(UserStore.knowledgeAmountKey).getIntValue();
        ((TextView)findViewById(R.id.textNumOfFacts)).setText(String.valueOf(defaultKnowledgeAmount));
        factCount = defaultKnowledgeAmount;
        ((TextView)findViewById(R.id.textContinue)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userStore.putInt(UserStore.knowledgeAmountKey, factCount);
                userStore.putString(UserStore.showTimeKey, String.valueOf(calendar.getTimeInMillis()));
                MainActivity.isResumed = false;
                Intent intent = new Intent(HowManyWords.this, WhichPeriods.class);
                startActivity(intent);
            }
        });
    }

    public void onClickPlus(View view) {
        final TextView textFacts = findViewById(R.id.textNumOfFacts);
        String currentFactCount = textFacts.getText().toString();
        // The value is parsed back from the text view, so that text must stay a plain integer.
        int current = Integer.valueOf(currentFactCount);
        // Steps through 1 to 3 to 5, then adds 5 (5 to 10 to 15). From 100 the result would be
        // 105, which is over the cap, so the display and factCount stay unchanged.
        if(current == 1 || current == 3){
            current+=2;
        }else{
            current+=5;
        }
        if(current<=100){
            textFacts.setText(""+current);
            factCount = current;
        }
    }

    public void onClickMinus(View view) {
        final TextView textFacts = findViewById(R.id.textNumOfFacts);
        String currentFactCount = textFacts.getText().toString();
        int current = Integer.valueOf(currentFactCount);
        // The reverse of plus: 10 goes to 5, then 3, then 1. From 1 the result would be -4, which
        // is below 1 and ignored.
        if(current == 5 || current == 3){
            current-=2;
        }else{
            current-=5;
        }
        if(current>=1){
            textFacts.setText(""+current);
            factCount = current;
        }
    }
}
