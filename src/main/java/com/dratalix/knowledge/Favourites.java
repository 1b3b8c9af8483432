/*
 * Shows saved favourite facts one at a time and lets the user page through them, unstar them, and
 * share, copy, search or report the current one. Favourites live in UserStore as two parallel list
 * strings, one of topic indices and one of fact indices. Position 0 is a header entry, so real
 * favourites sit at positions 1 to size-1. loadFavourites copies the stored lists into the fields,
 * while addFavourite and removeFavourite rewrite the stored strings and then reload. Each shown
 * fact is fetched from the knowledge database by topic and fact index, and the background gradient
 * and icon follow the current fact's topic.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Favourites extends AppCompatActivity {


    /**
     * Fact on screen; stays null when there are no favourites, which share, copy, report and
     * updateBackground all check.
     */
    Fact currentFact;
    /**
     * Parallel lists where the same position pairs a topic index with a fact index; index 0 is the
     * header entry.
     */
    List<String> favTopicIds, favFactIds;
    /**
     * Position into both lists of the fact on screen.
     */
    int currentIndex;
    /**
     * Only assigned when the user is not ad-free; otherwise it stays null.
     */
    AdView adView;
    /**
     * Animation from the last add, kept so a later removal can cancel it.
     */
    ValueAnimator starAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);
        new BackgroundAnimator(Favourites.this, findViewById(R.id.containerFavourites)).start();

        //load ad
        if(!MainActivity.isAdFree(this)){
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Must run before the size checks below, which read the freshly loaded lists.
        loadFavourites();
        // The restored index is used directly and must lie between 1 and size-1 to name a real
        // favourite; one at or past the end falls back to the first favourite.
        currentIndex = new UserStore(this, "newuserr").get(UserStore.lastFavouriteViewedKey).getIntValue();

        //add the first fact
        if(favTopicIds.size() > 1){            //if there is at least one element (not first element since first el is "")
            if(favTopicIds.size() > currentIndex){   //current index is in bounds
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(currentIndex)), Integer.parseInt(favFactIds.get(currentIndex)));
            }else{
                Log.e("MYTAG", "Error! listFavouriteSize not greater than currentFavIndex");
                // Falls back to position 1, the first real favourite after the header.
                currentIndex = 1;
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(1)), Integer.parseInt(favFactIds.get(1)));
            }
            ((TextView)findViewById(R.id.textKnowledge)).setText(currentFact.getText());
            ((TextView)findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

        }else {                             //no favourites saved
            Log.i("MYTAG", "No Favs At All");
            ((TextView)findViewById(R.id.textKnowledge)).setText("");
            ((TextView)findViewById(R.id.textTopic)).setText("");
            ((TextView)findViewById(R.id.textDidYouKnow)).setText("");
            ((TextView)findViewById(R.id.textNoFavs)).setVisibility(View.VISIBLE);
        }
        // Does nothing when no favourite was loaded, because currentFact is then null.
        updateBackground();

        LottieAnimationView lottieStar = findViewById(R.id.lottieStar);
        lottieStar.setAnimation("favourite_app_icon.json");
        // Progress 1 is the filled star, and every fact shown here starts as a favourite.
        lottieStar.setProgress(1f);

        lottieStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //animate on or off
                if(favTopicIds.size()>1){       //only if there are elements
                    // Tapping is ignored when the list holds only the header.
                    toggleFavourite(lottieStar);
                }
            }
        });
    }

    /**
     * onStop, onResume and onDestroy only log before calling through to the superclass.
     */
    @Override
    protected void onStop() {
        Log.i("MYTAG", "Stopping activity");
        super.onStop();
    }


    @Override
    protected void onResume() {
        Log.i("MYTAG", "Activity on resume");
        super.onResume();
    }

    @Override
    public void onDestroy(){
        Log.e("MYTAG", "Activity on destroy.");
        super.onDestroy();
    }

    /**
     * Moves one position forward and wraps to the first favourite past the end. For example, with
     * size 4 (header plus three) and index 3, the next index is 4, which is not below 4, so it
     * shows position 1.
     */
    public void onClickRight(View view) {
        int currentFavIndexBefore = currentIndex;
        int currentFavIndexAfter = currentFavIndexBefore + 1;

        //reset star
        ((LottieAnimationView)findViewById(R.id.lottieStar)).setProgress(1f);

        if(favTopicIds.size() > 1){            //only if there is at least one element (not first element since first el is "")
            if(favTopicIds.size() >currentFavIndexAfter){
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(currentFavIndexAfter)), Integer.parseInt((favFactIds.get(currentFavIndexAfter))));
                currentIndex = currentFavIndexAfter;
            }else{
                //add the first fav
                Log.i("MYTAG", "listFavouriteSize not greater than currentFavIndex. Getting first fav");
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(1)), Integer.parseInt((favFactIds.get(1))));
                currentIndex = 1;
            }

            //now update screen
            ((TextView)findViewById(R.id.textKnowledge)).setText(currentFact.getText());
            ((TextView)findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

            if(currentFavIndexBefore!= currentIndex){       //prevent unneeded change
                updateBackground();
            }

        }else{
            // Reached only when there are no favourites; the screen is left unchanged.
            Log.e("MYTAG", "What the hack: " + favTopicIds.size());
        }
    }

    /**
     * Moves one position back and wraps to the last favourite when it would reach the header. For
     * example, from index 1 the previous index is 0, so with size 4 it shows position 3. With no
     * favourites, nothing happens.
     */
    public void onClickLeft(View view) {
        int currentFavIndexBefore = currentIndex;
        int previousFavIndex = currentFavIndexBefore - 1;

        //reset star
        ((LottieAnimationView)findViewById(R.id.lottieStar)).setProgress(1f);

        if(favTopicIds.size() > 1){            //only if there is at least one element (not first element since first el is "")
            if(previousFavIndex >= 1){
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(previousFavIndex)), Integer.parseInt(favFactIds.get(previousFavIndex)));
                currentIndex = previousFavIndex;
            }else{
                //previous fav is header therefore go to last
                Log.i("MYTAG", "previous fav is -1. Getting last fav");
                currentFact = loadFact(Integer.parseInt(favTopicIds.get(favTopicIds.size()-1)), Integer.parseInt(favFactIds.get(favFactIds.size()-1)));
                currentIndex = favFactIds.size()-1;
            }

            //update screen
            ((TextView)findViewById(R.id.textKnowledge)).setText(currentFact.getText());
            ((TextView)findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

            if(currentFavIndexBefore!= currentIndex){       //prevent unneeded change
                updateBackground();
            }
        }
    }

    /**
     * Builds a new database helper on every call, prepares the database and opens it, then fetches
     * the fact by topic and fact index. Exceptions during preparation are only printed, and
     * getKnowledge is still called afterwards.
     */
    public Fact loadFact(int topic, int id){
        KnowledgeDatabaseHelper myDbHelper = new KnowledgeDatabaseHelper(this);

        try {
            myDbHelper.ensureDatabaseReady();
            myDbHelper.openDatabase();
        }catch (Exception sqle){
            sqle.printStackTrace();
        }

        return myDbHelper.getKnowledge(topic, id);
    }


    /**
     * Any progress other than exactly 0, including a value mid-animation, counts as "on", so a tap
     * during the fill animation removes the favourite.
     */
    private void toggleFavourite(final LottieAnimationView star){

        //animate on or off depending on current state
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Animates the star from 0 to 1 over 500 ms by feeding each animated value into
        // setProgress.
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                star.setProgress(progress);
            }
        });
        if(star.getProgress()==0f){     //if unclicked therefore completely on one side
            //play animation and add fav
            anim.start();
            // Kept so that removeFavourite's branch can stop it before it pushes the progress back
            // toward 1.
            starAnimator = anim;
            addFavourite();

        }else {                           //else remove fav
            // Cancelling first stops further update callbacks, which would otherwise overwrite the
            // 0 set on the next line.
            if (starAnimator != null) starAnimator.cancel();
            star.setProgress(0f);
            removeFavourite();
        }

    }


    /**
     * Replaces both fields with copies of the stored lists; it is called after every write, so the
     * fields mirror the store.
     */
    public void loadFavourites(){
        //read stored favourites
        UserStore userStore = new UserStore(Favourites.this, "newuserr");
        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        List<String> favTopicIds, favFactIds;
        favTopicIds = UserStore.parseList(favouritesTable);            //parse string to list
        favFactIds = UserStore.parseList(favouritesId);             //parse string to list

        //now set to class variables
        this.favTopicIds = UserStore.copyList(favTopicIds);
        this.favFactIds = UserStore.copyList(favFactIds);
    }

    /**
     * Appends the current fact's topic and fact index to the end of both stored lists. There is no
     * check for an existing pair, so a pair that is already stored gets a second entry.
     * currentIndex is left unchanged.
     */
    public void addFavourite(){

        int topic, id;
        topic = currentFact.getTopicIndex();
        id = currentFact.getFactIndex();

        List<String> favTopicIds, favFactIds;

        //read stored favourites
        UserStore userStore = new UserStore(Favourites.this, "newuserr");
        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        favTopicIds = UserStore.parseList(favouritesTable);            //parse string to list
        favFactIds = UserStore.parseList(favouritesId);             //parse string to list

        favTopicIds = UserStore.copyList(favTopicIds);
        favFactIds = UserStore.copyList(favFactIds);


        Log.i("MYTAG", "Current Favs before Adding:");
        Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());


        //now add new fav
        favTopicIds.add(String.valueOf(topic));
        favFactIds.add(String.valueOf(id));

        //now write back
        userStore.putString(UserStore.favouritesTableKey, favTopicIds.toString());
        // Both lists are saved in List.toString form and are read back later through
        // UserStore.parseList.
        userStore.putString(UserStore.favouritesIdKey, favFactIds.toString());

        // Reloads so that paging sees the new entry at the end.
        loadFavourites();


        Log.i("MYTAG", "Current Favs after Adding:");
        Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());
    }


    /**
     * Removes the first stored pair that matches the current fact's topic and fact index. If none
     * matches, it only logs and the store is unchanged. currentFact and currentIndex are not
     * adjusted, and paging afterwards relies on the bounds checks in onClickRight and onClickLeft.
     */
    public void removeFavourite(){

        //get topic and id from current fact
        int topic, id;
        topic = currentFact.getTopicIndex();
        id = currentFact.getFactIndex();

        //read stored favourites
        UserStore userStore = new UserStore(Favourites.this, "newuserr");
        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        //convert string to List
        List<String> favTopicIds = UserStore.parseList(favouritesTable);            //parse string to list
        List<String> favFactIds = UserStore.parseList(favouritesId);             //parse string to list

        //now copy list so we can change it
        favTopicIds = UserStore.copyList(favTopicIds);
        favFactIds= UserStore.copyList(favFactIds);


        Log.i("MYTAG", "Current Favs before Removing:");
        Log.i("MYTAG", "Favourites Table: " + favTopicIds.toString());
        Log.i("MYTAG", "Favourites ID: " + favFactIds.toString());


        //now find currentFact in the stored favourites (should be there since we are here removing a fav)
        int index = -1;
        // Both values must match at the same position; the header's entry never equals a numeric
        // string.
        for (int i=0; i<favTopicIds.size(); i++){
            if(favTopicIds.get(i).equals(String.valueOf(topic))){
                if(favFactIds.get(i).equals(String.valueOf(id))){
                    index=i;
                    break;
                }
            }
        }

        if(index==-1){
            Log.e("MYTAG", "Couldn't find the favorite to delete");
        }else{
            // Removing the same index from both lists keeps the pairs aligned.
            favTopicIds.remove(index);
            favFactIds.remove(index);

            //now write back
            userStore.putString(UserStore.favouritesTableKey, favTopicIds.toString());
            userStore.putString(UserStore.favouritesIdKey, favFactIds.toString());

            loadFavourites();

            if(favTopicIds.size()==1){     //only the first element is left i.e the header: No favs at all
                Log.i("MYTAG", "No Favs At All");
                ((TextView)findViewById(R.id.textKnowledge)).setText("");
                ((TextView)findViewById(R.id.textTopic)).setText("");
                ((TextView)findViewById(R.id.textDidYouKnow)).setText("");
                ((TextView)findViewById(R.id.textNoFavs)).setVisibility(View.VISIBLE);
            }

            Log.i("MYTAG", "Remove successful");
            Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
            Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());
        }
    }

    //-----buttons---------

    public void onClickOptions(View view) {

        // The options icon rotates counter-clockwise when the menu opens and clockwise when it is
        // dismissed.
        PopupMenu optionsPopup = new PopupMenu(this, view);

        optionsPopup.getMenuInflater().inflate(R.menu.overflow_menu, optionsPopup.getMenu());

        optionsPopup.show();

        optionsPopup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_options_icon);
                view.startAnimation(rotate);
            }
        });
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.counter_clockwise_options_icon);
        view.startAnimation(rotate);
    }

    public void onClickChangePreferences(MenuItem item) {
        // The "change_preferences" message makes HowManyWords show its change-preferences heading
        // instead of the welcome text.
        Intent intent = new Intent(this, HowManyWords.class);
        intent.putExtra("message", "change_preferences");
        startActivity(intent);
    }

    public void onClickHistory(MenuItem item) {
        Intent intent = new Intent(this, TodayInHistory.class);
        startActivity(intent);
    }

    public void onClickReportFact(MenuItem item) {
        // Only sends a report when a non-empty fact is shown.
        if(currentFact != null && !currentFact.getText().equals("")){
            Intent feedback = new Intent(Intent.ACTION_SEND);
            feedback.setType("text/html");
            feedback.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.contact_mail_adress)});
            feedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

            StringBuilder stringBuilder;
            // The body reads "<report text> (<topic title>): <fact text>".
            stringBuilder = new StringBuilder(getResources().getString(R.string.contact_mail_text_report_fact));
            stringBuilder.append(" (");
            stringBuilder.append(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);
            stringBuilder.append("): ");
            stringBuilder.append(currentFact.getText());
            feedback.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());

            startActivity(Intent.createChooser(feedback, getResources().getString(R.string.choose_mail_app)));

        }
    }
    public void onClickGoogleFact(MenuItem item) {

        try{
            if(currentFact != null && !currentFact.getText().equals("")){
                // The fact text is URL-encoded as UTF-8 so that spaces and punctuation form a
                // valid query parameter.
                String query = "http://www.google.com/search?q=" + URLEncoder.encode(currentFact.getText(), "utf-8");

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(query));

                startActivity(intent);
            }
        }catch (UnsupportedEncodingException e){
            //not gonna happen
        }
    }

    public void onClickSendFact(MenuItem item) {
        Intent intent = new Intent(this, SendUsFacts.class);
        startActivity(intent);
    }

    public void onClickRemoveAds(MenuItem item) {
        Intent intent = new Intent(this, RemoveAds.class);
        startActivity(intent);
    }

    public void onClickAbout(MenuItem item) {
        Intent intent = new Intent(this, About.class);
        startActivity(intent);
    }

    /**
     * Does nothing, because this activity is the favourites screen.
     */
    public void onClickFavourites(MenuItem item) {

    }

    /**
     * The shared text is the did-you-know line, a newline, the fact, a blank line, and then the
     * app's share text. When there is no fact, only a toast is shown.
     */
    public void onClickShare(View view){
        if(currentFact != null && !currentFact.getText().equals("")){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibration);
            view.startAnimation(animation);

            Intent share = new Intent(android.content.Intent.ACTION_SEND);

            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.did_you_know));
            stringBuilder.append("\n");
            stringBuilder.append(currentFact.getText());
            stringBuilder.append("\n\n");
            stringBuilder.append(getResources().getString(R.string.combined_share));
            share.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());

            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_app)));
        }else{
            Toast.makeText(this, getResources().getString(R.string.nothing_to_share), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickCopy(View view) {
        // Only null is checked here, so a fact with empty text would still be copied.
        if(currentFact != null){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("DidYouKnow", currentFact.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The topic index selects entries from the gradient and icon arrays, so it must be within
     * their bounds.
     */
    public void updateBackground(){
        if(currentFact != null){
            int topicId = currentFact.getTopicIndex();
            View parent = findViewById(R.id.containerFavourites);
            parent.setBackgroundResource(KnowledgeDatabaseHelper.topicGradients[topicId]);
            final ImageView icon = findViewById(R.id.imageTopic);
            icon.setBackgroundResource(KnowledgeDatabaseHelper.topicIcons[topicId]);
        }
    }
}
