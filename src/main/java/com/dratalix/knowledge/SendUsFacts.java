/*
 * A screen with a fact field and a send action, with a background that breathes through
 * BackgroundAnimator. onClickSend trims the written text and shows a toast when nothing is left.
 * Otherwise it hands the fact to a chooser of mail apps, with the contact address as recipient and
 * the app name as subject.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Lets the user write a fact and send it to us by mail.
 */
public class SendUsFacts extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_us_facts);
        new BackgroundAnimator(this, findViewById(R.id.containerSendUsFacts)).start();
    }

    public void onClickSend(View view) {
        String fact = ((EditText) findViewById(R.id.editFact)).getText().toString().trim();
        // Trimming first means text of only spaces counts as empty, so no mail is started then.
        if (fact.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.write_a_fact), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contact_mail_adress)});
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, fact);
        // Only the fact goes into the body; the user picks the mail app in the chooser.
        startActivity(Intent.createChooser(email, getResources().getString(R.string.choose_mail_app)));
    }
}
