/*
 * Fetches a translation over HTTP on a background thread, then on the UI thread shows the returned
 * text in the knowledge view with a clickable attribution line. download reads the whole response
 * from the first URL argument and sets failed on an I/O error. showTranslation then either shows a
 * network-error toast or parses the JSON, displays its text field, records it in the static
 * translatedText and translated fields and enables the translate button with its untranslate icon.
 * A separate static map turns English language names into two-letter codes once buildLanguageMap
 * has filled it.
 */
package com.dratalix.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class TranslateTask extends AsyncTask<String, Integer, String> {

    /**
     * Shared by every instance and empty until buildLanguageMap runs, so getLanguageCode returns
     * null before then or for an unknown name.
     */
    public static HashMap<String, String> translations = new HashMap<String, String>();
    /**
     * Last shown translation, including the attribution suffix; translated is set true on each
     * successful display and is not reset in this class.
     */
    public static String translatedText = "";
    public static boolean translated = false;

    /**
     * Set by download on the worker thread and read by showTranslation in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    boolean failed;

    Activity activity;

    @Override
    protected String doInBackground(String... sUrl) {
        return download(sUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        showTranslation(result);
    }

    public TranslateTask(Activity activity) {
        this.activity = activity;
    }

    protected String download(String... sUrl) {

        // Only the first argument is used as the request address.
        String address = sUrl[0];

        StringBuilder result = new StringBuilder();
        BufferedReader reader;
        InputStream in;
        String line;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            // Lines are appended without their line breaks; a JSON body parses the same either
            // way.
            while ((line= reader.readLine()) != null) {
                result.append(line);
            }
            in.close();
            reader.close();
            urlConnection.disconnect();
        } catch (IOException e) {
            // The partly read text is still returned, but showTranslation ignores it because
            // failed is set.
            failed = true;
            e.printStackTrace();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result.toString();
    }

    protected void showTranslation(String jsonResponse) {

        // A failed download only shows the translation_unavailable toast, leaving the view, the
        // static state and the button as they were.
        if (failed) {
            String networkError = activity.getResources().getString(R.string.translation_unavailable);
            Toast.makeText(activity, networkError, Toast.LENGTH_SHORT).show();
        } else {
            JsonElement response = new JsonParser().parse(jsonResponse);
            JsonObject object = response.getAsJsonObject();

            JsonElement textElement = object.get("text");
            String textToShow = textElement.getAsString();

            // An empty translation ends here without touching the view, the static fields or the
            // button.
            if (textToShow == null || textToShow.equals("") ) {
                return;
            }

            // Append yandex link
            textToShow += "\n\nPowered by Yandex.Translate";
            // showWithYandexLink spans the final 27 characters, so the appended suffix and that
            // count must change together.
            showWithYandexLink(textToShow);

            // Stored after display, so translatedText matches what the view now shows.
            translatedText = textToShow;
            translated = true;

            activity.findViewById(R.id.buttonTranslate).setBackgroundResource(R.drawable.untranslate_icon);
            activity.findViewById(R.id.buttonTranslate).setEnabled(true);
        }
    }

    public void showWithYandexLink(String str) {

        SpannableString spanString = new SpannableString(str);
        // Tapping the span opens the translation site in a viewer app; any exception from
        // startActivity, such as no app handling the intent, is swallowed.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                
                try {
                    Uri uri = Uri.parse("http://translate.yandex.com/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                } catch (Exception e) {

                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link underlined and white instead of the theme's link color.
                ds.setUnderlineText(true);
                ds.setColor(Color.WHITE); // Word Color
            }
        };
        // The last 27 chars are "Powered by Yandex.Translate"
        spanString.setSpan(clickableSpan, str.length()-27, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tv = activity.findViewById(R.id.textKnowledge);
        tv.setText(spanString);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the shared map and returns it; calling it again rewrites the same keys, so entries
     * never duplicate.
     */
    public static HashMap<String, String> buildLanguageMap() {

        translations.put("Azerbaijan", "az");
        translations.put("Albanian", "sq");
        translations.put("Arabic", "ar");
        translations.put("Afrikaans", "af");
        translations.put("Belarusian", "be");
        translations.put("Bengali", "bn");
        translations.put("Bulgarian", "bg");
        translations.put("Bosnian", "bs");
        translations.put("Welsh", "cy");
        translations.put("Hungarian", "hu");
        translations.put("Galician", "gl");
        translations.put("Dutch", "nl");
        translations.put("Greek", "el");
        translations.put("Georgian", "ka");
        translations.put("Gujarati", "gu");
        translations.put("Danish", "da");
        translations.put("Indonesian", "id");
        translations.put("Irish", "ga");
        translations.put("Italian", "it");
        translations.put("Spanish", "es");
        translations.put("Kazakh", "kk");
        translations.put("Kyrgyz", "ky");
        translations.put("Catalan", "ca");
        translations.put("Chinese", "zh");
        translations.put("Korean", "ko");
        translations.put("Latvian", "lv");
        translations.put("Lithuanian", "lt");
        translations.put("Luxembourgish", "lb");
        translations.put("Malagasy", "mg");
        translations.put("Maltese", "mt");
        translations.put("Macedonian", "mk");
        translations.put("Mongolian", "mn");
        translations.put("German", "de");
        translations.put("Nepali", "ne");
        translations.put("Norwegian", "no");
        translations.put("Persian", "fa");
        translations.put("Polish", "pl");
        translations.put("Portuguese", "pt");
        translations.put("Romanian", "ro");
        translations.put("Russian", "ru");
        translations.put("Serbian", "sr");
        translations.put("Slovakian", "sk");
        translations.put("Slovenian", "sl");
        translations.put("Tajik", "tg");
        translations.put("Thai", "th");
        translations.put("Turkish", "tr");
        translations.put("Uzbek", "uz");
        translations.put("Ukrainian", "uk");
        translations.put("Urdu", "ur");
        translations.put("Finnish", "fi");
        translations.put("French", "fr");
        translations.put("Hindi", "hi");
        translations.put("Croatian", "hr");
        translations.put("Czech", "cs");
        translations.put("Swedish", "sv");
        translations.put("Scottish", "gd");
        translations.put("Estonian", "et");
        translations.put("Japanese", "ja");
        
        return translations;
    }

    public static String getLanguageCode(String name) {
        // Names must match exactly: "German" gives "de" while "german" gives null.
        return translations.get(name);
    }


}
