/*
 * Runs the main fact screen. On a first launch, or while the preference intro is unfinished, it
 * opens the intro and finishes. Otherwise it loads one fact from the database, paints that topic's
 * gradient, icon and title, and schedules recurring background work: a Firebase job below API 28
 * and WorkManager from API 28 on. Both fact buttons go through loadFact and then refresh the
 * background and the favourite star, count clicks for the rating prompt and advance the shared
 * interstitial counter. Favourites, progress and settings live in UserStore under the "newuserr"
 * account, and translation toggles the fact text using static state in TranslateTask.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Main2Activity extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this activity and kept for the life of the
     * process, but it is never saved. The fact buttons raise it by one per click and reset it to a
     * negative value after an interstitial is shown.
     */
    public static int adCounter = 0;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Set in onCreate only after the account check passes. Every click and menu handler reads it
     * without a null check.
     */
    Fact currentFact;
    /**
     * The last fill animation started by animateFavouriteStar. It is kept so that a second tap can
     * cancel the animation while it is still running.
     */
    ValueAnimator starAnimator;
    String intentMessage;
    private FirebaseJobDispatcher jobDispatcher;
    private WorkManager workManager;
    /**
     * Clicks on either fact button since this instance was created. maybeShowRating compares it
     * against 10.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main2);


        // Ads are created only for users who are not ad-free. In that case adView and
        // interstitialAd stay null, and every later ad branch checks isAdFree again before
        // touching them.
        if (!MainActivity.isAdFree(this)) {

            MobileAds.initialize(this, getResources().getString(R.string.general_ad_id));

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_main2));

            interstitialAd.loadAd(new AdRequest.Builder().build());

            // After an interstitial is closed, a fresh InterstitialAd is built and loaded so the
            // next show has an ad ready. The replacement gets no listener, so after it closes the
            // click handlers do the reloading in their else branch.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd = new InterstitialAd(Main2Activity.this);
                    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_main2));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

        }

        Log.i("MYTAG", "App Starting by click...");

        // Read before handleDeepLink below, which works only from intentMessage.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            intentMessage = bundle.getString("message");
        }

        // Runs before the account check, so a message-driven store redirect still happens on a
        // first launch that goes on to the intro; a recreated activity does not redirect again.
        if (savedInstanceState == null)
            handleDeepLink();

        BackgroundAnimator animator = new BackgroundAnimator(this, findViewById(R.id.containerMain2Activity));
        animator.start();

        // When the intro is launched, this instance finishes here: it never gets a fact, work or
        // star setup, and AllDone starts a new one.
        boolean setupRequired = checkAccountSetup();
        if(setupRequired) {
            finish();
            return;
        }

        AppInitializer initializer = new AppInitializer(this);
        initializer.init();


        logPreferences();

        // This is the first load for this instance. The topic index of the fact then indexes
        // topicTitles here, and topicGradients and topicIcons in updateBackground, so it must be
        // in range for all three arrays.
        currentFact = loadFact();

        ((TextView) findViewById(R.id.textKnowledge)).setText(currentFact.getText());
        ((TextView) findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

        updateBackground();

        // Only changes the layout in the ad-free case; with ads, the layout's own constraints
        // stay.
        adjustConstraints(R.id.constraintLayoutMain2);

//        ---------------   JOB and WORK Scheduling   ----------------------

        if(Build.VERSION.SDK_INT < 28)
        {
            // Exactly one scheduler is used, chosen by SDK level: the job dispatcher below 28 and
            // WorkManager at 28 and above.
            jobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            scheduleJob();
        }

        if (android.os.Build.VERSION.SDK_INT >= 28)
        {
            workManager = WorkManager.getInstance();
            scheduleWork();
        }

//        ---------------------------------------------------------------

        updateFavouriteStar();
        LottieAnimationView star = findViewById(R.id.lottieStar);
        star.setAnimation("favourite_app_icon.json");

        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateFavouriteStar(star);
            }
        });

        // Subscribes on every creation that gets past setup, so the device receives messages sent
        // to the all-users topic.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(getResources().getString(R.string.topic_all));

        // The rating threshold counts clicks per activity instance, not per day or in total.
        clickCount = 0;
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.i("MYTAG", "Activity on resume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.e("MYTAG", "Activity on destroy.");
        super.onDestroy();
    }

    public void onClickGotIt(View v) {
        // Shows the filled green drawable for 200 ms, then returns to the framed one.
        setPressedBackground(v, R.drawable.button_framed_green, R.drawable.button_green);

        int currentTopicIndex = currentFact.getTopicIndex();
        int currentFactIndex = currentFact.getFactIndex();

        UserStore userStore = new UserStore(this, "newuserr");

        // One entry per topic, indexed by topic. The stored fact index for a topic is replaced,
        // not appended.
        List<String> lastKnowledges = UserStore.parseList(userStore.get(UserStore.lastKnowledgesKey).getValue());

        // Needs the stored list to have an entry at currentTopicIndex; List.set throws
        // IndexOutOfBoundsException otherwise. For example, with "[4, 0, 7]" and the current fact
        // at topic 1, index 9, the stored value becomes "[4, 9, 7]".
        lastKnowledges.set(currentTopicIndex, String.valueOf(currentFactIndex));

        userStore.putString(UserStore.lastKnowledgesKey, lastKnowledges.toString());


        LottieAnimationView star = findViewById(R.id.lottieStar);

        // Reset the star before the next fact is loaded
        star.setProgress(0);

        // The progress for the old fact is written above before the next fact is fetched.
        currentFact = loadFact();

        ((TextView) findViewById(R.id.textKnowledge)).setText(currentFact.getText());
        ((TextView) findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

        updateBackground();

        updateFavouriteStar();

        // Counted before maybeShowRating, so the tenth click itself can show the prompt.
        clickCount++;

        maybeShowRating();

        if (!MainActivity.isAdFree(this)) {

            // The check runs before the increment. Starting from 0, clicks 1 to 12 raise the
            // counter to 12, and the 13th click shows the ad if one is loaded.
            if (adCounter >= 12) {

                if ((interstitialAd != null) && (interstitialAd.isLoaded())) {
                    interstitialAd.show();
                    // Starting from -13, 25 increments bring the counter back to 12, so the next
                    // ad comes on the 26th click after this one.
                    adCounter = -13;
                } else {
                    // The counter is not raised here. Each click at 12 or more builds and loads a
                    // new interstitial until one is loaded when a click arrives.
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_main2));

                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            } else {
                adCounter = adCounter + 1;
            }

        }

        logPreferences();

    }

    /**
     * Loads another fact the same way as onClickGotIt but records no progress in lastKnowledges
     * and does not log preferences.
     */
    public void onClickShowAgain(View v) {
        setPressedBackground(v, R.drawable.button_framed_orange, R.drawable.button_orange);

        LottieAnimationView star = findViewById(R.id.lottieStar);
        star.setProgress(0);

        currentFact = loadFact();

        ((TextView) findViewById(R.id.textKnowledge)).setText(currentFact.getText());
        ((TextView) findViewById(R.id.textTopic)).setText(KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()]);

        updateBackground();

        updateFavouriteStar();

        clickCount++;

        maybeShowRating();

        if (!MainActivity.isAdFree(this)) {

            if (adCounter >= 12) {
                if ((interstitialAd != null) && (interstitialAd.isLoaded())) {
                    interstitialAd.show();
                    // A larger reset than in onClickGotIt. From -20 it takes 32 increments to
                    // reach 12, so the next ad comes on the 33rd click.
                    adCounter = -20;
                } else {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_main2));

                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            } else {
                adCounter = adCounter + 1;
            }

        }

    }

    void scheduleWork() {
        Log.i("MYTAG", "Scheduling WORK");

        // WorkManager clamps periodic intervals to its minimum of 15 minutes, so a 60-second
        // request runs at most about every 15 minutes.
        PeriodicWorkRequest myWorkRequest = new PeriodicWorkRequest.Builder(MyWorker.class, 60L, TimeUnit.SECONDS).build();

        // REPLACE cancels any work already queued under this unique name. Each creation of this
        // activity therefore restarts the schedule.
        workManager.enqueueUniquePeriodicWork("BROADCAST_STARTER_WORK_TAG",
                ExistingPeriodicWorkPolicy.REPLACE,
                myWorkRequest);
    }

    private void scheduleJob() {
        // A recurring job with a start window of 0 to 30 seconds and a FOREVER lifetime. Because
        // setReplaceCurrent is false, a job already scheduled under the same tag is kept rather
        // than replaced.
        Job builtJob = jobDispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("KNOWLEDGE_JOB_TAG")
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(0, 30))
                .setLifetime(Lifetime.FOREVER)
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();

        jobDispatcher.schedule(builtJob);
        Log.i("MYTAG", "Job scheaduled");
    }

    /**
     * Opens the database for each call, takes the next fact and closes it again. Every path that
     * changes currentFact goes through here.
     */
    public Fact loadFact() {
        // Read the next knowledge from SQLite

        KnowledgeDatabaseHelper db = new KnowledgeDatabaseHelper(this);
        // A failure to prepare or open the database is only printed, and nextKnowledge is still
        // called on the helper.
        try {
            db.ensureDatabaseReady();
            db.openDatabase();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        Fact nextFact = db.nextKnowledge();
        db.close();

        // Clears the translation cache and state so a translation of the previous fact is never
        // shown for the new one.
        TranslateTask.translatedText = "";
        TranslateTask.translated = false;

        // onClickTranslate disables this button while a request runs. Here it is reset to the
        // untranslated icon and enabled again.
        Button buttonTranslate = findViewById(R.id.buttonTranslate);
        buttonTranslate.setBackgroundResource(R.drawable.translate_icon);
        buttonTranslate.setEnabled(true);

        return nextFact;
    }

    /**
     * Returns true when it has started the intro, which happens in two cases: no account exists
     * yet, or the account exists but launchedBefore is not "1". The caller must finish in that
     * case.
     */
    public boolean checkAccountSetup() {
        boolean setupRequired;
        boolean accountNotSetup = !UserStore.accountExists(this, "newuserr");

        if (accountNotSetup) {
            Log.i("MYTAG", "Account does not exist. Creating account and going to preference intro...");

            // A new account prefers every topic. With three topic titles, the stored list is "[0,
            // 1, 2]".
            List<String> whichTopics = new ArrayList<>();
            for (int i = 0; i < KnowledgeDatabaseHelper.topicTitles.length; i++) {
                whichTopics.add(String.valueOf(i));
            }

            UserStore.createAccount(this, whichTopics.toString());

            // Both channels are created with the account, one at default importance and one at low
            // importance. Each call passes an empty description, so no description is set.
            createNotificationChannel(getResources().getString(R.string.notification_loud_id),
                    getResources().getString(R.string.notification_loud_name),
                    "",
                    NotificationManager.IMPORTANCE_DEFAULT);

            createNotificationChannel(getResources().getString(R.string.notification_silent_id),
                    getResources().getString(R.string.notification_silent_name),
                    "",
                    NotificationManager.IMPORTANCE_LOW);

            Intent intent = new Intent(this, HowManyWords.class);
            startActivity(intent);

            setupRequired = true;

        } else {
            UserStore userStore = new UserStore(this, "newuserr");
            // Any value other than "1" counts as an unfinished intro.
            boolean launchedBefore = userStore.get(UserStore.launchedBeforeKey).getValue().equals("1");

            if (!launchedBefore) {
                Log.i("MYTAG", "Account exists but preferences intro is not complete. Going to intro...");

                Intent intent = new Intent(this, HowManyWords.class);
                startActivity(intent);

                setupRequired = true;
            } else {
                Log.i("MYTAG", "Account exists...");
                setupRequired = false;
            }
        }

        return setupRequired;
    }


    /**
     * Notification channels exist only from Android O; on older versions this does nothing. An
     * empty description is left unset rather than stored as empty text.
     */
    public void createNotificationChannel(String id, String name, String description, int importance) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel(id, name, importance);

            if (!description.equals("")) {
                channel.setDescription(description);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Diagnostic only: it reads the stored preferences and writes each one to the log without
     * changing anything.
     */
    public void logPreferences() {
        UserStore userStore = new UserStore(this, "newuserr");

        String howManyWords = userStore.get(UserStore.knowledgeAmountKey).getValue();
        String soFar = userStore.get(UserStore.knowledgeSumKey).getValue();
        String morningOk = userStore.get(UserStore.morningOkKey).getValue();
        String afternoonOk = userStore.get(UserStore.afternoonOkKey).getValue();
        String eveningOk = userStore.get(UserStore.eveningOkKey).getValue();
        String nightOk = userStore.get(UserStore.nightOkKey).getValue();
        String whichTopics = userStore.get(UserStore.preferredTopicsKey).getValue();

        String completedTopics = userStore.get(UserStore.completedKnowledgesKey).getValue();

        Log.i("MYTAG", "howManyWords :" + howManyWords);
        Log.i("MYTAG", "whichTopics :" + whichTopics);
        Log.i("MYTAG", "completedTopics :" + completedTopics);
        Log.i("MYTAG", "So Far :" + soFar);
        Log.i("MYTAG", "morningOk :" + morningOk);
        Log.i("MYTAG", "afternoonOk :" + afternoonOk);
        Log.i("MYTAG", "eveningOk :" + eveningOk);
        Log.i("MYTAG", "nightOk :" + nightOk);
    }


    /**
     * The topic index of currentFact selects both the gradient and the icon, so currentFact must
     * be set before this is called.
     */
    public void updateBackground(){
        int currentTopicIndex = currentFact.getTopicIndex();

        View backgroundView = findViewById(R.id.containerMain2Activity);
        backgroundView.setBackgroundResource(KnowledgeDatabaseHelper.topicGradients[currentTopicIndex]);

        ImageView imageTopic = findViewById(R.id.imageTopic);
        imageTopic.setBackgroundResource(KnowledgeDatabaseHelper.topicIcons[currentTopicIndex]);
    }

    /**
     * Fills the star fully or clears it, depending on whether the current (topic, fact) pair is
     * stored as a favourite.
     */
    public void updateFavouriteStar() {

        int topicIndex = currentFact.getTopicIndex();
        int factIndex = currentFact.getFactIndex();

        UserStore userStore = new UserStore(this, "newuserr");

        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        // Two parallel lists: position i of the table list holds a topic index, and position i of
        // the ID list holds that favourite's fact index.
        List<String> favouritesTableList = UserStore.parseList(favouritesTable);
        List<String> favouritesIDList = UserStore.parseList(favouritesId);

         favouritesTableList = UserStore.copyList(favouritesTableList);
         favouritesIDList = UserStore.copyList(favouritesIDList);

        Log.i("MYTAG", "Current Favs before Removing:");
        Log.i("MYTAG", "Favourites Table: " + favouritesTableList.toString());
        Log.i("MYTAG", "Favourites ID: " + favouritesIDList.toString());

        boolean exists = false;

        // A match needs both values at the same position. With table "[2, 5]" and IDs "[10, 3]",
        // topic 5 with fact 3 matches at i = 1, but topic 2 with fact 3 does not match.
        for (int i = 0; i < favouritesTableList.size(); i++) {
            if (favouritesTableList.get(i).equals(String.valueOf(topicIndex)) &&
                    favouritesIDList.get(i).equals(String.valueOf(factIndex))) {
                exists = true;
                break;
            }
        }

        LottieAnimationView star = findViewById(R.id.lottieStar);
        // Progress 1 is the fully filled star and 0 is empty. animateFavouriteStar reads this
        // progress to decide between adding and removing.
        if (exists)
            star.setProgress(1);
        else
            star.setProgress(0);

    }

    /**
     * Toggles the favourite from the star's current progress rather than from the stored lists. It
     * relies on updateFavouriteStar having synced the two.
     */
    private void animateFavouriteStar(LottieAnimationView star) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();

                star.setProgress(progress);
            }
        });

        // Any progress above 0, including part of the way through the fill, counts as favourited
        // and leads to removal.
        if (star.getProgress() == 0) {
            animator.start();
            starAnimator = animator;
            addFavourite();
        } else {
            // Cancelling first matters. Otherwise the running animator's update listener would
            // keep pushing progress back up after the reset to 0.
            if (starAnimator != null) starAnimator.cancel();
            star.setProgress(0);
            removeFavourite();
        }
    }

    /**
     * Appends without checking for an existing entry. Duplicates are avoided only because the star
     * reflects the stored state before the toggle.
     */
    public void addFavourite() {

        int topicIndex = currentFact.getTopicIndex();
        int factIndex = currentFact.getFactIndex();

        UserStore userStore = new UserStore(this, "newuserr");

        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        List<String> favouritesTableList = UserStore.parseList(favouritesTable);
        List<String> favouritesIDList = UserStore.parseList(favouritesId);

        favouritesTableList = UserStore.copyList(favouritesTableList);
        favouritesIDList = UserStore.copyList(favouritesIDList);

        Log.i("MYTAG", "Current Favs before Adding:");
        Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());

        // Both lists are extended together, so one position keeps pairing a topic with its fact.
        favouritesTableList.add(String.valueOf(topicIndex));
        favouritesIDList.add(String.valueOf(factIndex));

        userStore.putString(UserStore.favouritesTableKey, favouritesTableList.toString());
        userStore.putString(UserStore.favouritesIdKey, favouritesIDList.toString());

        Log.i("MYTAG", "Current Favs after Adding:");
        Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
        Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());

    }


    /**
     * Removes only the first matching pair. If the pair is absent, it only logs and leaves the
     * store unchanged.
     */
    public void removeFavourite() {

        int topicIndex = currentFact.getTopicIndex();
        int factIndex = currentFact.getFactIndex();

        UserStore userStore = new UserStore(this, "newuserr");

        String favouritesTable = userStore.get(UserStore.favouritesTableKey).getValue();
        String favouritesId = userStore.get(UserStore.favouritesIdKey).getValue();

        List<String> favouritesTableList = UserStore.parseList(favouritesTable);
        List<String> favouritesIDList = UserStore.parseList(favouritesId);

        favouritesTableList = UserStore.copyList(favouritesTableList);
        favouritesIDList = UserStore.copyList(favouritesIDList);

        Log.i("MYTAG", "Current Favs before Removing:");
        Log.i("MYTAG", "Favourites Table: " + favouritesTableList.toString());
        Log.i("MYTAG", "Favourites ID: " + favouritesIDList.toString());

        int index = -1;

        // The same paired match as in updateFavouriteStar: both values must agree at one position.
        for (int i = 0; i < favouritesTableList.size(); i++) {
            if (favouritesTableList.get(i).equals(String.valueOf(topicIndex)) &&
                    favouritesIDList.get(i).equals(String.valueOf(factIndex))) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            Log.e("MYTAG", "Couldn't find the favorite to delete");
        } else {

            // Removing the same index from both lists keeps the remaining pairs aligned.
            favouritesTableList.remove(index);
            favouritesIDList.remove(index);

            userStore.putString(UserStore.favouritesTableKey, favouritesTableList.toString());
            userStore.putString(UserStore.favouritesIdKey, favouritesIDList.toString());

            Log.i("MYTAG", "Remove successful");
            Log.i("MYTAG", "Favorites Table: " + userStore.get(UserStore.favouritesTableKey).getValue());
            Log.i("MYTAG", "Favorites ID: " + userStore.get(UserStore.favouritesIdKey).getValue());
        }

    }

    /**
     * Turns the options icon counter-clockwise when the menu opens and clockwise when it is
     * dismissed.
     */
    public void onClickOptions(View v) {

        PopupMenu menu = new PopupMenu(this, v);

        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.overflow_menu, menu.getMenu());
        menu.show();

        // Registered after show(), which is fine because dismissal only happens on a later UI
        // event.
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_options_icon);
                v.startAnimation(animation);
            }
        });

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.counter_clockwise_options_icon);
        v.startAnimation(animation);
    }

    /**
     * The "change_preferences" extra lets HowManyWords tell a settings change apart from the
     * first-run intro.
     */
    public void onClickChangePreferences(MenuItem m) {
        Intent intent = new Intent(this, HowManyWords.class);
        intent.putExtra("message", "change_preferences");
        startActivity(intent);
    }

    public void onClickHistory(MenuItem m) {
        Intent intentToTodaysHistory = new Intent(this, TodayInHistory.class);
        startActivity(intentToTodaysHistory);
    }

    /**
     * Prepares an email to the contact address with the current fact, and always shows an app
     * chooser.
     */
    public void onClickReportFact(MenuItem m) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[] {getResources().getString(R.string.contact_mail_adress)});
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The body reads as the report text, then the topic title in parentheses, a colon and the
        // fact text.
        String message = getResources().getString(R.string.contact_mail_text_report_fact) +
                " (" + KnowledgeDatabaseHelper.topicTitles[currentFact.getTopicIndex()] + "): " +
                currentFact.getText();

        email.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(email, getResources().getString(R.string.choose_mail_app)));
    }

    public void onClickGoogleFact(MenuItem m) {
        try {
            String googleURL = "http://www.google.com/search?q=";
            // URLEncoder turns spaces into '+', which a search query string accepts. UTF-8 is
            // always supported, so the empty catch block below is not reached in practice.
            String url = googleURL + URLEncoder.encode(currentFact.getText(), "utf-8");

            Intent searchIntent = new Intent(Intent.ACTION_VIEW);
            searchIntent.setData(Uri.parse(url));

            startActivity(searchIntent);
        } catch(UnsupportedEncodingException exc) {}

    }

    public void onClickSendFact(MenuItem m) {
        Intent intent = new Intent(this, SendUsFacts.class);
        startActivity(intent);
    }

    public void onClickRemoveAds(MenuItem m) {
        Intent intent = new Intent(this, RemoveAds.class);
        startActivity(intent);
    }

    public void onClickAbout(MenuItem m) {
        Intent intent = new Intent(this, About.class);
        startActivity(intent);
    }

    public void onClickFavourites(MenuItem m) {
        Intent intent = new Intent(this, Favourites.class);
        startActivity(intent);
    }

    public void onClickShare(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.vibration));

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        // The shared text is the "did you know" line, the fact, a blank line and then the combined
        // share text.
        String shareText = getResources().getString(R.string.did_you_know) + "\n"
                + currentFact.getText() + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText +
                getResources().getString(R.string.combined_share));

        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_app)));
    }

    /**
     * Opens the same TodayInHistory screen as onClickHistory.
     */
    public void onClickCopy(View v) {
        Intent intent = new Intent(this, TodayInHistory.class);
        startActivity(intent);
    }

    /**
     * Has three states. When there is no translation yet, it requests one. When a cached
     * translation exists, it shows it. When a translation is already shown, it restores the
     * original fact text.
     */
    public void onClickTranslate(View v) {
        UserStore userStore = new UserStore(this, "newuserr");
        String languageCode = userStore.get(UserStore.languageCodeKey).getValue();

        // The source language is always English, so "en" as the target sends the user to pick
        // another language instead.
        if(languageCode.equals("en")) {
            Intent intent = new Intent(this, WhichLanguage.class);
            intent.putExtra("message", "set_language");
            startActivity(intent);

            return;
        }

        if(TranslateTask.translated == false) {

            if(TranslateTask.translatedText.equals("")) {
                TranslateTask task = new TranslateTask(this);

                // An empty or "NONE" language code also sends the user to the language picker
                // rather than starting a request.
                if (languageCode == null || languageCode.equals("") || languageCode.equals("NONE")) {
                    Intent intent = new Intent(this, WhichLanguage.class);
                    intent.putExtra("message", "set_language");
                    startActivity(intent);
                } else {
                    // Disabled until loadFact or the cached-translation branch enables it again,
                    // so only one request runs at a time.
                    Button button = findViewById(R.id.buttonTranslate);
                    button.setEnabled(false);

                    String text = currentFact.getText();
                    // The target code is appended to the fixed English source; a code of "de"
                    // gives "en-de".
                    String lang = "en-" + languageCode;
                    String key = getResources().getString(R.string.yandex_translation_key);

                    String encodedText = null;
                    try {
                        encodedText = URLEncoder.encode(text,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The setting knowledge.translate.url points the app at another translation service.
                    String link  = System.getProperty("knowledge.translate.url", "https://translate.yandex.net/api/v1.5/tr.json/translate") + "?key=" + key + "&text=" + encodedText + "&lang=" + lang;

                    task.execute(link);
                }


            } else {
                // Reached when an earlier request for this fact has filled the static cache.
                // loadFact empties the cache when the fact changes.
                TranslateTask task = new TranslateTask(this);

                String translatedText = TranslateTask.translatedText;

                task.showWithYandexLink(translatedText);

                TranslateTask.translated = true;
                Button button = findViewById(R.id.buttonTranslate);
                button.setBackgroundResource(R.drawable.untranslate_icon);
                button.setEnabled(true);
            }

        } else {
            ((TextView) findViewById(R.id.textKnowledge)).setText(currentFact.getText());

            // Shown when a translation is already displayed: the original fact text has just been
            // put back and the icon returns to the translate icon.
            Button button = findViewById(R.id.buttonTranslate);
            button.setBackgroundResource(R.drawable.translate_icon);
            button.setEnabled(true);

            TranslateTask.translated = false;
        }

    }

    /**
     * Shows pressedID immediately and switches to focusID after 200 ms. The Handler is bound to
     * the calling looper, which is the main thread for click handlers.
     */
    public void setPressedBackground(final View button, final int focusID, final int pressedID) {
        button.setBackgroundResource(pressedID);

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                button.setBackgroundResource(focusID);
            }
        }, 200);
    }

    /**
     * Shows the prompt only when three things hold: dontShowRateApp is not "1", showRateAppToday
     * is "1", and there have been at least 10 fact clicks in this instance.
     */
    public void maybeShowRating() {
        UserStore userStore = new UserStore(this, "newuserr");

        String dontShowRateApp = userStore.get(UserStore.dontShowRateAppKey).getValue();
        String showRateApp = userStore.get(UserStore.showRateAppTodayKey).getValue();

        // Any value other than "1" for the never-show flag allows the prompt.
        if (!dontShowRateApp.equals("1")) {
            if (showRateApp.equals("1")) {
                if(clickCount >= 10) {
                    RatingPrompt prompt = new RatingPrompt(this);
                    prompt.show();
                    // Clearing the day flag stops the prompt from repeating on every later click.
                    userStore.putString(UserStore.showRateAppTodayKey, "0");
                }
            }
        }
    }

    /**
     * A message is acted on only if it is non-empty, starts with '#' and contains
     * "#direct_to_app*". In that case the Play Store page is opened, and the method returns true.
     */
    private boolean handleDeepLink() {
        Log.i("MYTAG", "Message Received at Intro: " + intentMessage);

        boolean directedToApp = false;
        if (intentMessage != null && !intentMessage.equals("")) {
            // A message starting with '#' that contains "#direct_to_app*" opens the store page
            // of the package named after the last '*'
            if (intentMessage.charAt(0) == '#' && intentMessage.contains("#direct_to_app*")) {
                directedToApp = true;
                String marketUri = substringAfter(intentMessage, "*");

                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + marketUri));
                startActivity(appIntent);
            }
        }

        return directedToApp;
    }

    /**
     * Returns the text after the last occurrence of ref, or "" when ref is absent or ends the
     * string. For example, ("a*b*c", "*") gives "c", and ("abc", "*") gives "".
     */
    static String substringAfter(String mainString, String ref) {

        int refIndex = mainString.lastIndexOf(ref);

        if (refIndex == -1)
            return "";

        int startIndex = refIndex + ref.length();

        // Also covers an empty ref. lastIndexOf("") returns the string's length, so startIndex
        // equals the length and the result is "".
        if (startIndex >= mainString.length())
            return "";

        return mainString.substring(startIndex);
    }

    /**
     * In ad-free mode, moves the Show Again button to the lower left of the given
     * ConstraintLayout.
     */
    private void adjustConstraints(int constraintLayoutID) {
        boolean isAdFree = MainActivity.isAdFree(this);

        BackgroundAnimator animator = new BackgroundAnimator(this, findViewById(constraintLayoutID));
        // The margin used on all four sides comes from the animator's calculateOffset for 16.
        int margin = animator.calculateOffset(16);

        if (isAdFree) {
            Button buttonShowAgain = findViewById(R.id.buttonShowAgain);

            ConstraintSet layoutConstraint = new ConstraintSet();

            ConstraintLayout constraintLayout = findViewById(constraintLayoutID);

            // Cloning copies the current constraints of every child, so only the button's
            // constraints change when the set is applied.
            layoutConstraint.clone(constraintLayout);

            // Each side of the button is tied to the same side of the layout.
            layoutConstraint.connect(buttonShowAgain.getId(), ConstraintSet.BOTTOM, constraintLayout.getId(), ConstraintSet.BOTTOM, margin);
            layoutConstraint.connect(buttonShowAgain.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, margin);

            layoutConstraint.connect(buttonShowAgain.getId(), ConstraintSet.LEFT, constraintLayout.getId(), ConstraintSet.LEFT, margin);
            layoutConstraint.connect(buttonShowAgain.getId(), ConstraintSet.RIGHT, constraintLayout.getId(), ConstraintSet.RIGHT, margin);

            // With all four sides tied, a horizontal bias of 0.03 puts the button near the left
            // edge, and a vertical bias of 1 puts it at the bottom, inside the margins.
            layoutConstraint.setHorizontalBias(buttonShowAgain.getId(), 0.03f);
            layoutConstraint.setVerticalBias(buttonShowAgain.getId(), 1f);


            // Writes the edited constraints back to the layout, which takes effect on the next
            // layout pass.
            layoutConstraint.applyTo(constraintLayout);
        }
    }
}
