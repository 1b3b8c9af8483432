/*
 * Shows one fact from the knowledge database over its topic's gradient, with the date, a favourite
 * star, a translate button and maybe a banner ad. onCreate must load fact before anything that
 * reads its topic or index. Background checks come from a recurring Firebase job below API 28, set
 * in onCreate, or a unique WorkManager request from API 28, set in onResume. The static fields
 * instance, isResumed and resumeTime publish this activity's state, and onResume compares
 * resumeTime with ScreenBroadcastReceiver times to decide whether to forward to Main2Activity. The
 * got-it and show-again handlers update UserStore counters, ask KnowledgeScheduler for the next
 * show and send the task back.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;


/**
 * The public onClick methods that take a View or a MenuItem are not called from this class; their
 * signatures fit Android's XML onClick wiring for buttons and menu items.
 */
public class MainActivity extends AppCompatActivity {


    /**
     * Assigned only below API 28 in onCreate, so scheduleJob, which dereferences it, must stay on
     * that branch.
     */
    private FirebaseJobDispatcher jobDispatcher;
    /**
     * Assigned in onResume from API 28 just before scheduleWork reads it.
     */
    private WorkManager workManager;
    AdView adView;
    /**
     * Set once in onCreate by loadFact and not replaced in this class, so the star, share, report,
     * translate and got-it handlers all act on that same fact.
     */
    Fact fact;
    /**
     * Last fill animation started by toggleFavourite, kept so a second tap can cancel it while it
     * still runs.
     */
    ValueAnimator starAnimator;


    /**
     * Set to this in onResume, even on the path that forwards to Main2Activity, and cleared in
     * onPause.
     */
    public static MainActivity instance;
    /**
     * Set true in onResume; set false in onDestroy and by the got-it and show-again handlers just
     * before the task moves back.
     */
    public static boolean isResumed; //Check if activity is on resume
    /**
     * Wall-clock milliseconds of the latest onResume, compared in onResume with
     * ScreenBroadcastReceiver.userPresentTime using a 4000 argument.
     */
    public static long resumeTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The ads SDK is initialised only when isAdFree is false, matching the ad request made in
        // onResume.
        if (!MainActivity.isAdFree(this)) {
            com.google.android.gms.ads.MobileAds.initialize(this, getResources().getString(R.string.general_ad_id));
        }
        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard, so the fact can be
        // seen without unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        new BackgroundAnimator(this, findViewById(R.id.containerMainActivity)).start();
        new AppInitializer(this).init();
        logPreferences();
        //Show current date
        setClockFormat();
        showDate();
        //Show a random fact
        fact = loadFact();
        TextView facttext = findViewById(R.id.textKnowledge);
        // loadFact has just cleared the shared translation state, so the original text and the
        // translate icon start out in step.
        facttext.setText(fact.getText());
        // 255 is the opaque end of Drawable alpha; the gradient is chosen by fact's topic, so this
        // call must follow loadFact.
        setBackgroundAlpha(255);
        // Changes the layout only when ads are unlocked; otherwise the XML placement stays.
        layoutShowAgainButton(R.id.containerMainActivity);

        //Handle favourites button
        updateFavouriteStar();
        // Progress 0 draws the empty star and 1 the filled one; toggleFavourite reads this
        // progress to choose between adding and removing.
        final LottieAnimationView star = findViewById(R.id.lottieStar);
        star.setAnimation("favourite_app_icon.json");
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite(star);
            }
        });


        //Get a scheduler to show knowledges time to time
        if(Build.VERSION.SDK_INT < 28){ //Below Android 9
            // Created only on this branch, so scheduleJob is only called right after it.
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            scheduleJob();
        }
    }

    @Override
    protected void onStop() {
        Log.i("MYTAG", "Stopping activity");
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Only instance is cleared here; isResumed keeps its value until onDestroy or a got-it or
        // show-again tap.
        instance = null;
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MYTAG", "Activity on resume");
        // From API 28 the periodic work is (re)enqueued on every resume instead of once in
        // onCreate.
        if(Build.VERSION.SDK_INT>=28){
            workManager = WorkManager.getInstance();
            // Safe to repeat on each resume because scheduleWork uses the REPLACE policy under one
            // unique name.
            scheduleWork();
        }

        instance = this;
        isResumed = true;
        // Taken after the scheduling calls above and before the screen-state check that compares
        // it.
        resumeTime = Calendar.getInstance().getTimeInMillis();
        //Check if resume is called after a screen-on event.
        long screenOnTime = ScreenBroadcastReceiver.screenOnTime;
        long userPresentTime = ScreenBroadcastReceiver.userPresentTime;
        Log.i("MYTAG", "Resume Time: " + resumeTime);
        Log.i("MYTAG", "On Screen Time: " + ScreenBroadcastReceiver.screenOnTime);
        Log.i("MYTAG", "Screen State: " + ScreenBroadcastReceiver.screenState);
        //If resume is not close to the user-present event, forward to the second activity
        if (ScreenBroadcastReceiver.screenState == 2 && !KnowledgeScheduler.areTimesClose(resumeTime, userPresentTime, 4000)) {
            // When screenState is 2 and areTimesClose, given a 4000 argument, reports resumeTime
            // and userPresentTime as not close, this activity finishes and opens Main2Activity;
            // the return also skips the ad request.
            finish();
            Log.i("MYTAG", "Forwarding to Main2");
            startActivity(new Intent(this,Main2Activity.class));
            return;
        }
        //Don't show a new fact here

        if(!isAdFree(this)){
            // adView is only assigned on this branch and stays null when ads are unlocked.
            adView = findViewById(R.id.adView);
            // A fresh request is built on each resume, so the banner reloads every time the
            // activity returns to the foreground.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


    }

    @Override
    public void onDestroy() {
        Log.e("MYTAG", "Activity on destroy.");
        isResumed = false;
        super.onDestroy();
    }

    /**
     * Perform tasks:
     * 1- Store the shown knowledge as the last one of its topic
     * 2- Increase knowledge so far
     * 3- Schedule next knowledge show
     * 4- Bring back to background
     *
     * @param view view
     */
    public void onClickGotIt(View view) {
        int topic = fact.getTopicIndex();
        int id = fact.getFactIndex();

        UserStore prefs = new UserStore(this, "newuserr");
        // The entry at position topic is overwritten with the fact index; set needs topic to be
        // below the list's size.
        List<String> lastKnowledges = UserStore.parseList(prefs.get(UserStore.lastKnowledgesKey).getValue());
        lastKnowledges.set(topic, String.valueOf(id));
        // Stored in List.toString form, for example [3, 7, 0], the same form the favourites lists
        // use below.
        prefs.putString(UserStore.lastKnowledgesKey, lastKnowledges.toString());
        //Update preferences setting. Increase knowledge so far.
        int knowledgeSum = prefs.get(UserStore.knowledgeSumKey).getIntValue();
        // MyJobService.checkDay and MyWorker.checkDay reset this counter to 0 when the stored
        // year-and-day value differs from today's.
        prefs.putInt(UserStore.knowledgeSumKey, knowledgeSum + 1);
        //Schedule the next knowledge show
        KnowledgeScheduler scheduler = new KnowledgeScheduler(this);
        scheduler.scheduleNextShow();
        //Bring the app back to background
        MainActivity.isResumed = false;
        // true moves the task back even when this activity is not its root; the activity is not
        // finished, so onDestroy does not run, which is why isResumed is cleared by hand just
        // before.
        moveTaskToBack(true);
    }

    /**
     * Perform tasks:
     * 1- Increase knowledge so far.
     * 2- Schedule the next show.
     * Dont edit the last shown knowledges.
     *
     * @param view view
     */
    public void onClickShowAgain(View view) {
        //Update preferences setting. Increase knowledge so far.
        UserStore prefs = new UserStore(this, "newuserr");
        int knowledgeSum = prefs.get(UserStore.knowledgeSumKey).getIntValue();
        prefs.putInt(UserStore.knowledgeSumKey, knowledgeSum + 1);
        //Schedule the next knowledge show
        KnowledgeScheduler scheduler = new KnowledgeScheduler(this);
        scheduler.scheduleNextShow();
        //Bring the app back to background
        MainActivity.isResumed = false;
        moveTaskToBack(true);
    }

    void scheduleWork() {
        Log.i("MYTAG", "Scheduling WORK");
        // MyWorker runs checkDay and then registers the screen receiver on each period.
        PeriodicWorkRequest periodicWork =
                new PeriodicWorkRequest.Builder(MyWorker . class , 60, TimeUnit.SECONDS)
                        .build();
        // REPLACE cancels any queued work with this unique name and enqueues the new request, so
        // repeated resumes leave one periodic request.
        workManager.enqueueUniquePeriodicWork("BROADCAST_STARTER_WORK_TAG", ExistingPeriodicWorkPolicy.REPLACE, periodicWork);
    }

    private void scheduleJob() {
        // Lifetime.FOREVER keeps the job across reboots, and setReplaceCurrent(false) leaves an
        // existing job with the same tag in place when onCreate runs again.
        Job job = jobDispatcher.newJobBuilder()
                // the JobService that will be called
                .setService(MyJobService.class)
                // uniquely identifies the job
                .setTag("KNOWLEDGE_JOB_TAG")
                .setRecurring(true)
                // start between 0 and 30 seconds from now
                .setTrigger(Trigger.executionWindow(0, 30))
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();

        jobDispatcher.schedule(job);
        Log.i("MYTAG", "Job scheaduled");
    }


    /**
     * Exceptions from ensureDatabaseReady or openDatabase are only printed, and nextKnowledge is still
     * called on the same helper.
     */
    public Fact loadFact() {


        KnowledgeDatabaseHelper databaseHelper = new KnowledgeDatabaseHelper(this);
        try {
            databaseHelper.ensureDatabaseReady();
            databaseHelper.openDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Fact nextFact = databaseHelper.nextKnowledge();

        //Reset translation
        TranslateTask.translatedText = "";
        // Both fields are static on TranslateTask; clearing them makes onClickTranslate fetch
        // afresh for this fact instead of reshowing the previous fact's translation.
        TranslateTask.translated = false;
        Button translateButton = findViewById(R.id.buttonTranslate);
        translateButton.setBackgroundResource(R.drawable.translate_icon);
        // Re-enabled here because onClickTranslate disables the button while a request is made.
        translateButton.setEnabled(true);


        return nextFact;

    }

    public void showDate() {
        //SHow date
        Calendar calendar = Calendar.getInstance();
        Locale locale = Locale.getDefault();
        String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);   //"Monday" , "Tuesday" etc
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Day number, then month name, then weekday name, joined by spaces, with names in the
        // device's default locale.
        String fullDate = day + " " + month + " " + dayOfWeek;
        TextView dailyText;
        dailyText = findViewById(R.id.textDate);
        dailyText.setText(fullDate);

    }

    /**
     * Reads and logs stored settings only; nothing is written.
     */
    public void logPreferences() {
        UserStore preferences = new UserStore(this, "newuserr");
        String howManyWords = preferences.get(UserStore.knowledgeAmountKey).getValue();
        String soFar = preferences.get(UserStore.knowledgeSumKey).getValue();

        String morningShowOk = preferences.get(UserStore.morningOkKey).getValue();
        String afternoonShowOk = preferences.get(UserStore.afternoonOkKey).getValue();
        String eveningShowOk = preferences.get(UserStore.eveningOkKey).getValue();
        String nightShowOk = preferences.get(UserStore.nightOkKey).getValue();
        String completionState = preferences.get(UserStore.completedKnowledgesKey).getValue();


        Log.i("MYTAG", "howManyWords :" + howManyWords);
        Log.i("MYTAG", "leftWords :" + soFar);
        Log.i("MYTAG", "preferred Topics :" + soFar);

        Log.i("MYTAG", "morningOk :" + morningShowOk);
        Log.i("MYTAG", "afternoonOk :" + afternoonShowOk);
        Log.i("MYTAG", "eveningOk :" + eveningShowOk);
        Log.i("MYTAG", "nightOk :" + nightShowOk);
        Log.i("MYTAG", "Completion State :" + completionState);
    }


    /**
     * The gradient comes from topicGradients at fact's topic index, so fact must already be loaded
     * and its topic must be a valid index into that array.
     */
    public void setBackgroundAlpha(int alpha) {
        int topic = fact.getTopicIndex();


        View root = findViewById(R.id.containerMainActivity);
        // topicGradients is indexed by topic. alpha goes to Drawable.setAlpha, which takes 0
        // (transparent) to 255 (opaque).
        Drawable drawable = getResources().getDrawable(KnowledgeDatabaseHelper.topicGradients[topic]);
        drawable.setAlpha(alpha);
        root.setBackground(drawable);

    }

    /**
     * The anchor turns counter-clockwise as the menu opens and clockwise when the dismiss listener
     * fires, which covers both a chosen item and a tap outside.
     */
    public void onClickOptions(final View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.overflow_menu, popup.getMenu());
        popup.show();
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_options_icon);
                anchor.startAnimation(rotate);
            }
        });
        Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.counter_clockwise_options_icon);
        anchor.startAnimation(rotate);
    }

    public void onClickChangePreferences(MenuItem item) {
        Intent intent = new Intent(this, HowManyWords.class);
        intent.putExtra("message", "change_preferences");
        startActivity(intent);
    }

    public void onClickHistory(MenuItem item) {
        Intent intent = new Intent(this, TodayInHistory.class);
        startActivity(intent);
    }

    public void onClickReportFact(MenuItem item) {
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_mail_adress)});
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The body is the report text, the topic title from topicTitles at the fact's topic index
        // in parentheses, then the fact text.
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.contact_mail_text_report_fact) + " (" + KnowledgeDatabaseHelper.topicTitles[fact.getTopicIndex()] + "): " + fact.getText());
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose_mail_app)));
    }

    public void onClickGoogleFact(MenuItem item) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice; the encoded fact becomes the q parameter.
            String searchText = "http://www.google.com/search?q=" + URLEncoder.encode(fact.getText(), "utf-8");
            Intent searchIntent = new Intent(Intent.ACTION_VIEW);
            searchIntent.setData(Uri.parse(searchText));
            startActivity(searchIntent);
        } catch (UnsupportedEncodingException e) {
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
    public void onClickFavourites(MenuItem item){
        Intent intent = new Intent(this, Favourites.class);
        startActivity(intent);
    }


    public void onClickShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // Text is the did-you-know line, the fact, a blank line, the for-more line, then a Play
        // Store link built from this package name.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.did_you_know)
                        + "\n" +
                        fact.getText()
                        + "\n\n" +
                        getResources().getString(R.string.for_more) +
                        "\n" +
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
        );
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
    }

    /**
     * Opens the same screen as the MenuItem overload; this one takes a View so a button can use
     * it.
     */
    public void onClickHistory(View view) {
        Intent intent = new Intent(this, TodayInHistory.class);
        startActivity(intent);
    }

    /**
     * Chooses by the static TranslateTask state: with no usable language the user is sent to
     * WhichLanguage, with nothing cached a request is started, with a cached text it is shown
     * again, and while translated the original text is restored.
     */
    public void onClickTranslate(View view) {

        UserStore prefs = new UserStore(this, "newuserr");
        String toLang = prefs.get(UserStore.languageCodeKey).getValue();
        // The request pair is built as en- plus the code, so a code of en would pair English with
        // itself; the user is asked to pick a language instead.
        if (toLang.equals("en")) {
            Intent intent = new Intent(this, WhichLanguage.class);
            intent.putExtra("message", "set_language");
            startActivity(intent);
            return;
        }
        else if (!TranslateTask.translated) {

            // An empty cache means nothing has been fetched for the current fact, since loadFact
            // clears it.
            if (TranslateTask.translatedText.equals("")) {
                TranslateTask translateTask = new TranslateTask(this);
                if (toLang != null && !toLang.equals("") && !toLang.equals("NONE")) {
                    Button button = findViewById(R.id.buttonTranslate);
                    // Disabled while the request runs; in this class it is re-enabled only by
                    // loadFact and by the cached and untranslate branches.
                    button.setEnabled(false);
                    String source = fact.getText();


                    String key = getResources().getString(R.string.yandex_translation_key);
                    // A stored code of de, for example, gives lang=en-de.
                    String lang = "en-" + toLang;
                    String text = null;
                    try {
                        text = URLEncoder.encode(source, "utf-8");
                    } catch(UnsupportedEncodingException e){e.printStackTrace();}
                    // The setting knowledge.translate.url points the app at another translation service.
                    String link = System.getProperty("knowledge.translate.url", "https://translate.yandex.net/api/v1.5/tr.json/translate") + "?" +
                            "key=" + key +
                            "&text=" + text +
                            "&lang=" + lang;

                    translateTask.execute(link);
                } else {
                    Intent intent = new Intent(this, WhichLanguage.class);
                    intent.putExtra("message", "set_language");
                    startActivity(intent);
                    return;
                }
            } else {
                //Translation is already fetched: show it again
                TranslateTask translateTask = new TranslateTask(this);
                translateTask.showWithYandexLink(TranslateTask.translatedText);
                // Marking the state translated makes the next tap take the untranslate branch.
                TranslateTask.translated = true;
                Button button = findViewById(R.id.buttonTranslate);
                button.setBackgroundResource(R.drawable.untranslate_icon);
                button.setEnabled(true);
            }
        }
        //Untranslate
        else {
            TextView knowledgeText = findViewById(R.id.textKnowledge);
            knowledgeText.setText(fact.getText());
            Button button = findViewById(R.id.buttonTranslate);
            button.setBackgroundResource(R.drawable.translate_icon);
            button.setEnabled(true);
            // translatedText is kept, so a later tap reshows it from the cache without a new
            // request.
            TranslateTask.translated = false;
        }
    }
    /**
     * Favourites are two parallel lists, topics and fact indices, where position i of both
     * describes one favourite, so a match needs both to agree. Example: topics [2, 5] and ids [14,
     * 3] hold topic 5, fact 3 at position 1, which fills the star for that fact.
     */
    public void updateFavouriteStar(){
        int topic = fact.getTopicIndex();
        int id = fact.getFactIndex();
        // Check if the fact already is in the favourites. If so, fill the star
        UserStore prefs = new UserStore(this, "newuserr");
        String favouritesTable = prefs.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = prefs.get(UserStore.favouritesIdKey).getValue();
        List<String> favourites = UserStore.parseList(favouritesTable);
        List<String> ids = UserStore.parseList(favouritesId);
        List<String> favOfTopics = UserStore.copyList(favourites);
        List<String> favOfIds = UserStore.copyList(ids);

        Log.i("MYTAG", "Current Favs before Removing:");
        Log.i("MYTAG", "Favourites Table: " + favOfTopics.toString());
        Log.i("MYTAG", "Favourites ID: " + favOfIds.toString());

        boolean found = false;
        for(int i = 0; i < favOfTopics.size(); i++){
            if (favOfTopics.get(i).equals(String.valueOf(topic)) && favOfIds.get(i).equals(String.valueOf(id))){
                found = true;
                break;
            }
        }

        LottieAnimationView star = findViewById(R.id.lottieStar);
        // The star is set straight to its end state without animating.
        if(found) star.setProgress(1f); // Filled star
        else star.setProgress(0);
    }

    /**
     * The star's progress is the favourite state: exactly 0 means not a favourite and adds it,
     * while any other value, including a fill still running, removes it.
     */
    private void toggleFavourite(LottieAnimationView star) {
        // Create and run animation
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        // Over 500 ms each animated value from 0 to 1 is fed to setProgress, playing the fill.
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                star.setProgress((Float) animation.getAnimatedValue());
            }
        });
        if (star.getProgress() == 0) {
            anim.start();
            // Kept so a tap during these 500 ms can cancel the fill.
            starAnimator = anim;
            addFavourite();
        } else {
            // Without cancelling, the running animator would keep raising progress after it is
            // reset to 0, and the star would look favourited again.
            if (starAnimator != null) starAnimator.cancel();
            star.setProgress(0);
            removeFavourite();
        }
    }

    /**
     * Appends without looking for an existing entry, so two calls for one fact store it twice;
     * toggleFavourite calls it only when the star is empty.
     */
    public void addFavourite(){
        int topic = fact.getTopicIndex();
        int id = fact.getFactIndex();
        UserStore prefs = new UserStore(this, "newuserr");
        String favouritesTable = prefs.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = prefs.get(UserStore.favouritesIdKey).getValue();

        List<String> favourites = UserStore.parseList(favouritesTable);
        List<String> ids = UserStore.parseList(favouritesId);

        // Copies of lists
        List<String> favOfTopics = UserStore.copyList(favourites);
        List<String> favOfIds = UserStore.copyList(ids);

        Log.i("MYTAG", "Current Favs before Adding:");
        Log.i("MYTAG", "Favorites Table: " + prefs.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + prefs.get(UserStore.favouritesIdKey).getValue());

        // Add the newly fav-ed fact to the end of the lists.
        favOfTopics.add(String.valueOf(topic));
        // Both lists grow by one together so their positions stay paired.
        favOfIds.add(String.valueOf(id));

        // Store the newly made changes
        prefs.putString(UserStore.favouritesTableKey, favOfTopics.toString());
        prefs.putString(UserStore.favouritesIdKey, favOfIds.toString());

        Log.i("MYTAG", "Current Favs after Adding:");
        Log.i("MYTAG", "Favorites Table: " + prefs.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + prefs.get(UserStore.favouritesIdKey).getValue());


    }

    // Remove the current fact from the favorites
    public void removeFavourite(){
        int topic = fact.getTopicIndex();
        int id = fact.getFactIndex();

        UserStore prefs = new UserStore(this, "newuserr");
        String favouritesTable = prefs.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = prefs.get(UserStore.favouritesIdKey).getValue();


        List<String> favourites = UserStore.parseList(favouritesTable);
        List<String> ids = UserStore.parseList(favouritesId);

        // Copies of lists
        List<String> favOfTopics = UserStore.copyList(favourites);
        List<String> favOfIds = UserStore.copyList(ids);

        Log.i("MYTAG", "Current Favs before Removing:");
        Log.i("MYTAG", "Favourites Table: " + favOfTopics.toString());
        Log.i("MYTAG", "Favourites ID: " + favOfIds.toString());

		// Linearly travel over the favorites set
		int index = -1;
        // Only the first matching position is removed; index stays -1 when there is no match, and
        // then nothing is written.
        for(int i = 0; i < favOfTopics.size(); i++){
            // If a match is found, delete this one.
            if (favOfTopics.get(i).equals(String.valueOf(topic)) && favOfIds.get(i).equals(String.valueOf(id))){
                index = i;
                break;
            }
        }
        if(index == -1){
            // We couldn't find the fact to delete.
            Log.e("MYTAG", "Couldn't find the favorite to delete");
        }
        else{
            // Delete the item
            favOfTopics.remove(index);
            // remove(int) removes by position, not by value, and the same index in both lists
            // keeps topics and ids paired.
            favOfIds.remove(index);
            // Store changes
            prefs.putString(UserStore.favouritesTableKey, favOfTopics.toString());
            prefs.putString(UserStore.favouritesIdKey, favOfIds.toString());
            Log.i("MYTAG", "Remove successful");
            Log.i("MYTAG", "Favorites Table: " + prefs.get(UserStore.favouritesTableKey).getValue());
            Log.i("MYTAG", "Favorites ID: " + prefs.get(UserStore.favouritesIdKey).getValue());
        }
    }


    /**
     * Only API 17 and lower get a fixed pattern; k counts hours 1 to 24, so five past midnight
     * shows as 24:05.
     */
    private void setClockFormat(){
        if(Build.VERSION.SDK_INT <= 17){
            ((TextClock) findViewById(R.id.textClock)).setFormat24Hour("k:mm");
        }
    }

    /**
     * Ads count as removed only when the stored value is exactly "1"; null, empty or any other
     * value keeps ads.
     */
    public static boolean isAdFree(Activity activity) {
        String b = new UserStore(activity, "newuserr").get(UserStore.unlockAdsKey).getValue();
        return !(b == null || b.equals("")) && b.equals("1");
    }

    /**
     * When ads are unlocked, ties the show-again button to all four parent edges with 100 px
     * margins and biases it to the bottom left, at horizontal 0.03 and vertical 1.
     */
    private void layoutShowAgainButton(int parentId) {
        if (isAdFree(this)) {
            Button showAgainButton = findViewById(R.id.buttonShowAgain);
            ConstraintSet constraints = new ConstraintSet();
            ConstraintLayout parent = findViewById(parentId);
            // clone copies the parent's current constraints, so applying the set changes only this
            // button's constraints.
            constraints.clone(parent);
            // The last argument is the margin in pixels.
            constraints.connect(showAgainButton.getId(), ConstraintSet.BOTTOM, parent.getId(), ConstraintSet.BOTTOM, 100);
            constraints.connect(showAgainButton.getId(), ConstraintSet.TOP, parent.getId(), ConstraintSet.TOP, 100);
            constraints.connect(showAgainButton.getId(), ConstraintSet.LEFT, parent.getId(), ConstraintSet.LEFT, 100);
            constraints.connect(showAgainButton.getId(), ConstraintSet.RIGHT, parent.getId(), ConstraintSet.RIGHT, 100);
            constraints.setHorizontalBias(showAgainButton.getId(), 0.03f);
            constraints.setVerticalBias(showAgainButton.getId(), 1f);

            // Until applyTo runs, the connections and biases above exist only in the ConstraintSet
            // and the layout is unchanged.
            constraints.applyTo(parent);
        }
    }

}
