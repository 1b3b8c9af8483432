/*
 * Shows the credits screen: a list of fact and asset sources, the app's version, a clickable
 * special-thanks text, and buttons to rate, share or send feedback. The source list is a fixed
 * string array shown through an ArrayAdapter with a custom row layout. Each button handler builds
 * an intent and passes it to the system, or to a chooser so the user picks the receiving app.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class About extends AppCompatActivity {

    /**
     * Section headings and their entries share this one array, so headings appear as ordinary rows
     * of the same list; the adapter gives them no separate styling.
     */
    private String[] sourceLinks = {
            "Fact Sources:", "www.wikipedia.org", "www.did-you-knows.com", "www.theguardian.com", "www.bbc.co.uk", "www.factslides.com", "www.thoughtco.com",
            "www.hightechscience.org", "www.lifehack.org", "www.spinfold.com", "www.glamourmagazine.co.uk", "www.msn.com",
            "www.factretriever.com", "www.didyouknow.cd", "www.funfactz.com", "www.knowable.com", "www.businessinsider.com",
            "www.whatarethe7continents.com", "www.bebrainfit.com", "www.healthline.com", "www.babble.com", "www.babycentre.co.uk",
            "www.//thefactfile.org", "Icons And Images:", "www.flaticon.com", "Attribution 3.0 Unported (CC BY 3.0)", "www.newdesignfile.com",
            "www.shareicon.net", "www.uigradients.com", "www.icons.webtoolhub.com", "Animations:", "Lottie", "Graphic Design:", "www.pixlr.com",
            "www.lunapic.com", "Translation:", "http://translate.yandex.com/"

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Starts the animated background on the root container of this layout.
        new BackgroundAnimator(About.this, findViewById(R.id.containerAbout)).start();

        ListView listView = findViewById(R.id.listViewAbout);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(About.this, R.layout.custom_row_about,
                        R.id.textAboutItem, sourceLinks);
        listView.setAdapter(arrayAdapter);

        // getVersionName returns an empty string when the package lookup fails, and in that case
        // the version label keeps whatever text the layout gives it.
        if(!getVersionName().equals("")){
            StringBuilder stringBuilder;
            // Builds the label as "<version string>: <version name>".
            stringBuilder = new StringBuilder(getResources().getString(R.string.version));
            stringBuilder.append(": ");
            stringBuilder.append(getVersionName());
            ((TextView)findViewById(R.id.textVersion)).setText(stringBuilder.toString());
        }

        TextView textViewSpecialThanks = findViewById(R.id.textViewSpecialThanks);
        // getText rather than getString keeps any styling spans from the string resource.
        textViewSpecialThanks.setText(this.getResources().getText(R.string.special_thanks_link));
        // Without LinkMovementMethod, links inside the text would be drawn but would not respond
        // to taps.
        textViewSpecialThanks.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClickRateUs(View view) {
        // The market scheme asks a store app to open this package's listing; if no installed app
        // handles it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void onClickShare(View view) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.combined_share));
        // createChooser shows the app picker every time instead of using a remembered default.
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_app)));
    }

    public void onClickSendFeedback(View view) {
        Intent feedback = new Intent(Intent.ACTION_SEND);
        feedback.setType("text/html");
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in one.
        feedback.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contact_mail_adress)});
        feedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        feedback.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.contact_mail_text_start));
        startActivity(Intent.createChooser(feedback, getResources().getString(R.string.choose_mail_app)));
    }

    /**
     * Reads versionName from the PackageManager entry for this package with flags 0, logs it, and
     * returns "" if the package cannot be found.
     */
    public String getVersionName(){
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = packageInfo.versionName;
            Log.i("MYTAG", "Version: " + version);
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
