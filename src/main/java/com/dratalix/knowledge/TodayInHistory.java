/*
 * Shows events that happened on today's month and day, fetched as JSON from a history service.
 * onCreate builds the date label and request URL. Each onResume, unless an ad was just shown,
 * resets the lists, fetches the events and loads an interstitial ad. parseHistory sorts the events
 * by year and shows the first one. The left and right handlers then cycle through them with
 * wrap-around and count moves toward the next interstitial ad. onStop cancels any request still in
 * flight.
 */
package com.dratalix.knowledge;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayInHistory extends AppCompatActivity {

    /**
     * events is what the screen steps through, sorted by year; validEvents collects the parsed
     * entries that have text before they are copied in.
     */
    ArrayList<KnowledgeItem> events;
    ArrayList<KnowledgeItem> validEvents;
    ArrayList<KnowledgeItem> typedEvents;
    ArrayList<KnowledgeItem> pendingEvents;

    // The setting knowledge.history.url points the app at another history service.
    String historyUrl = System.getProperty("knowledge.history.url", "https://history.muffinlabs.com/date/");
    RequestQueue requestQueue;
    JsonObjectRequest historyRequest;

    /**
     * Static, so the count of moves toward the next ad carries over between visits to this screen.
     */
    public static int adCounter = 0;
    int currentIndex = 0;
    boolean loaded = false;
    String dateLabel;
    InterstitialAd interstitialAd;

    /**
     * Set when an interstitial is shown, so the resume that follows the ad keeps the current list
     * and position instead of fetching again.
     */
    boolean skipNextResume = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_today_in_history);

        BackgroundAnimator backgroundAnimator = new BackgroundAnimator(this, findViewById(R.id.containerTodayInHistory));
        backgroundAnimator.start();

        Date today = Calendar.getInstance().getTime();
        // Gives a full month name and a two-digit day, for example "March 05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd");
        String date = dateFormat.format(today);
        dateLabel = getResources().getString(R.string.in_history, date);
        TextView labelDay = findViewById(R.id.labelDay);
        labelDay.setText(dateLabel);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so one is added; on March 5 the URL gains "3/5".
        int month = 1 + calendar.get(Calendar.MONTH);
        historyUrl = historyUrl + month + "/" + day;
        Log.i("MYTAG", "URK: " + historyUrl);

        setRandomBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("MYTAG", "History on resume");

        // A normal resume rebuilds everything, so onStop's cancellation is always followed by a
        // fresh request here.
        if (!skipNextResume) {
            events = new ArrayList<>();
            validEvents = new ArrayList<>();
            typedEvents = new ArrayList<>();
            pendingEvents = new ArrayList<>();
            loaded = false;

            loadHistory();
            loadInterstitialAd();
        } else {
            skipNextResume = false;
        }
    }

    private void loadHistory() {
        Log.i("MYTAG", "Inside");

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate();

        Map<String, String> filterParams = new HashMap<>();
        filterParams.put("", "");

        JSONObject parameter = new JSONObject(filterParams);

        // A new queue is made on every load because onStop stops the previous one.
        requestQueue = Volley.newRequestQueue(this);

        int requestMethod = Request.Method.GET;

        historyRequest = new JsonObjectRequest(requestMethod, historyUrl, parameter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressBar.setVisibility(View.GONE);
                        parseHistory(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TodayInHistory.this, getResources().getString(R.string.cant_get_history), Toast.LENGTH_LONG).show();

                        Log.e("MYTAG", "Error in getting History data: " + error.getMessage());
                    }
                });

        // The tag lets onStop cancel exactly this request with cancelAll("MYTAG").
        historyRequest.setTag("MYTAG");
        requestQueue.add(historyRequest);
    }

    private void parseHistory(JSONObject response) {

        try {
            // Throws when the response holds no events
            response.optJSONObject("data")
                    .getJSONArray("Events")
                    .getJSONObject(0).optString("text");
        } catch (JSONException e) {
            Log.e("MYTAG", "Error Parsing History Json " + e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.cant_get_history), Toast.LENGTH_LONG).show();
            return;
        }

        try {

            // Reads data.Events from the response. A year that does not parse, or a missing link,
            // is skipped silently by its own try, so the event is kept without that field.
            for (int index = 0; index < response.optJSONObject("data").getJSONArray("Events").length(); index++) {

                KnowledgeItem event = new KnowledgeItem();
                event.type = EventType.EVENT;
                try { event.text = response.optJSONObject("data").getJSONArray("Events").getJSONObject(index).optString("text"); } catch (Exception e) { }
                try { event.year = Integer.parseInt(response.optJSONObject("data").getJSONArray("Events").getJSONObject(index).optString("year")); } catch (Exception e) {}
                try { event.link = response.optJSONObject("data").getJSONArray("Events").getJSONObject(index).getJSONArray("links").getJSONObject(0).optString("link"); } catch (Exception e) {}
                if ( (event.text != null) && (event.text != "null")) {
                    validEvents.add(event);
                }
            }
            events.addAll(validEvents);
            // Ascending by year, so for example an event from 1492 comes before one from 1969.
            Collections.sort(events, new Comparator<KnowledgeItem>() {

                public int compare(KnowledgeItem o1, KnowledgeItem o2) {
                    return compareEvents(o1, o2);
                }

                private int compareEvents(KnowledgeItem o1, KnowledgeItem o2) {
                    return o1.year - o2.year;
                }
            });
            // Set only after a successful parse; the navigation and share handlers do nothing
            // until then.
            loaded = true;
            showCurrentEvent();

        } catch (JSONException e) {

            Log.e("MYTAG", "Error Parsing History Json " + e.getMessage());
        }
    }

    private void showCurrentEvent() {

        // Guards the empty case, so a response with no usable events leaves the screen unchanged.
        if (!events.isEmpty()) {
            TextView labelYear = findViewById(R.id.labelYear);
            TextView textHistory = findViewById(R.id.textHistory);
            TextView textMore = findViewById(R.id.textMore);
            TextView labelMore = findViewById(R.id.labelMore);
            TextView labelType = findViewById(R.id.labelHistoryType);

            labelYear.setText(events.get(currentIndex).year + "");
            textHistory.setText(events.get(currentIndex).text);
            textMore.setVisibility(View.VISIBLE);
            labelMore.setVisibility(View.VISIBLE);
            labelType.setVisibility(View.VISIBLE);

            String url = events.get(currentIndex).link;
            EventType eventType = events.get(currentIndex).type;
            if (eventType == EventType.BIRTH) {
                labelType.setText(getResources().getString(R.string.birth));
            } else if (eventType == EventType.DEATH) {
                labelType.setText(getResources().getString(R.string.death));
            } else if (eventType == EventType.EVENT) {
                labelType.setText(getResources().getString(R.string.event));
            }

            // The whole link text is made clickable. Failures to open it, such as no app able to
            // view the link, are swallowed in onClick.
            SpannableString spannableString = new SpannableString(url);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(Color.WHITE);
                }

                @Override
                public void onClick(View widget) {
                    try {
                        Uri webpage = Uri.parse(url);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(webIntent);
                    } catch (Exception e) { }
                }
            };

            spannableString.setSpan(clickableSpan, 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textMore.setText(spannableString);
            textMore.setMovementMethod(LinkMovementMethod.getInstance());
            // The background changes on every event shown, not only at startup.
            setRandomBackground();
        }
    }

    public void onClickRight(View view) {

        if (loaded) {
            // Wraps past the last event back to index 0.
            if (currentIndex < events.size() - 1) {
                currentIndex++;
            } else {
                currentIndex = 0;
            }
            showCurrentEvent();

            if (!MainActivity.isAdFree(this)) {
                // The counter starts at 0, so the 16th move finds it at 15. If an ad is ready, it
                // is shown and the counter drops to -25, so 40 more moves bring it back to 15 and
                // the 41st move shows the next ad. If no ad is ready, a new one is requested and
                // the counter stays at 15, so every later move tries again.
                if (adCounter >= 15) {
                    if ( (interstitialAd != null) && (interstitialAd.isLoaded())) {
                        interstitialAd.show();
                        Log.i("MYTAG", "Showing ad");
                        adCounter = -25;
                        skipNextResume = true;
                    } else {

                        interstitialAd = new InterstitialAd(this);
                        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_history));
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                } else {
                    adCounter++;
                }
            }
        }
    }

    public void onClickLeft(View view) {
        if ( loaded) {
            if (currentIndex > 0) {
                currentIndex--;
            } else {
                // Wraps before the first event to the last one.
                currentIndex = events.size()-1;
            }
            showCurrentEvent();

            if (!MainActivity.isAdFree(this)) {
                if (adCounter >= 15) {
                    if ( (interstitialAd != null) && (interstitialAd.isLoaded())) {
                        interstitialAd.show();
                        Log.i("MYTAG", "Showing ad");
                        adCounter = -25;
                        skipNextResume = true;
                    } else {

                        interstitialAd = new InterstitialAd(this);
                        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_history));
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                } else {
                    adCounter++;
                }
            }
        }
    }

    public void onClickShare(View view) {

        if (loaded) {
            // Shares the event currently on screen together with the date label and its year.
            KnowledgeItem item = events.get(currentIndex);

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String shareSub = getResources().getString(R.string.share_history, dateLabel, String.valueOf(item.year), item.text) + "\n\n";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareSub + getResources().getString(R.string.combined_share));
            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_app)));
        }
    }

    public void setRandomBackground() {

        Random random = new Random();
        // Picks a random index in the range 0 to length - 1 of the shared gradient table.
        int randomGradient = random.nextInt(KnowledgeDatabaseHelper.topicGradients.length);
        View containerHistory = findViewById(R.id.containerTodayInHistory);
        containerHistory.setBackgroundResource(KnowledgeDatabaseHelper.topicGradients[randomGradient]);
    }

    private void loadInterstitialAd() {

        if (!MainActivity.isAdFree(this)) {

            // Skipped entirely for ad-free users, so interstitialAd stays null for them.
            MobileAds.initialize(this, getResources().getString(R.string.general_ad_id));
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_history));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    Log.i("MYTAG", "Ad opened");
                }

                @Override
                public void onAdClosed() {
                    // Each closed ad is replaced by a freshly loaded one, so the next threshold
                    // hit can show it at once. The new ad has no listener attached here.
                    interstitialAd = new InterstitialAd(TodayInHistory.this);
                    interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_history));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i("MYTAG", "History on stop");
        // requestQueue is null if onStop runs before the first load.
        if (requestQueue != null) {
            requestQueue.cancelAll("MYTAG");
            requestQueue.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("MYTAG", "History on pause");
    }
}
