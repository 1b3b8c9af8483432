/*
 * A single Robolectric test used as a runner. It starts the history and translation servers,
 * points the app at them through system properties, opens the launcher activity and then plays the
 * steps from start.steps. After every open and every step, settle pumps the looper and opens any
 * in-app activity that was started, logs outside starts and toasts, and has show print the visible
 * view tree and save a 480x800 PNG. current is the screen the steps act on, and shots numbers the
 * screenshots.
 */
package com.dratalix.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import standin.HistoryServer;
import standin.TranslationServer;

/**
 * The start command (README): starts the app from its launcher activity, as the launcher does, with
 * the stand-in servers running, and prints what each screen shows; a screenshot of each lands in
 * target/start/. -Dstart.steps=a,b,... walks on: each step taps the view with that id, or calls that
 * handler (an options-menu item); "id=text" types into a field or picks a spinner entry. A screen
 * that a step opens becomes the current one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    private Activity current;
    private int shots;

    @Test
    public void start() throws Exception {
        // Both servers are built with 0, and their actual ports are read back through port() to
        // build the URLs below.
        HistoryServer history = new HistoryServer(Path.of(System.getProperty("start.history",
                "stubs/server/history-events.tsv")), 0);
        TranslationServer translation = new TranslationServer(0);
        // The URLs are set before the first activity is opened, so any screen that reads these
        // properties sees the servers' addresses.
        System.setProperty("knowledge.history.url", "http://127.0.0.1:" + history.port() + "/date/");
        System.setProperty("knowledge.translate.url", "http://127.0.0.1:" + translation.port() + "/translate");
        // With -Dstart.introDone=true the run starts from an account that has finished the intro;
        // otherwise it starts from a fresh one.
        if (Boolean.getBoolean("start.introDone")) {
            finishedIntro();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        // Steps are split on commas and trimmed. An unset property gives [""], and that empty
        // entry is skipped.
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (!step.isEmpty()) {
                act(step.trim());
            }
        }
        history.stop();
        translation.stop();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup().get();
        settle();
    }

    private void act(String step) throws Exception {
        System.out.println("\n> " + step);
        // The step is split at the first = only, so "editFact=a=b" types "a=b" into editFact.
        String[] parts = step.split("=", 2);
        // getIdentifier returns 0 for a name that is no view id; the step then falls through to
        // the handler call.
        int id = current.getResources().getIdentifier(parts[0], "id", current.getPackageName());
        View view = id == 0 ? null : current.findViewById(id);
        if (view instanceof EditText && parts.length == 2) {
            ((EditText) view).setText(parts[1]);
        } else if (view instanceof Spinner && parts.length == 2) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                // Selects the entry whose text matches exactly. When several match, the last one
                // wins, and when none matches the selection stays as it was.
                if (spinner.getItemAtPosition(i).toString().equals(parts[1])) spinner.setSelection(i);
            }
        } else if (view != null) {
            // Any other view that was found is clicked, including an EditText or Spinner named
            // without =.
            view.performClick();
        } else {
            // Otherwise the step must name a public method of the current activity that takes a
            // MenuItem; it is called with null. Any other name throws NoSuchMethodException and
            // ends the run.
            current.getClass().getMethod(step, MenuItem.class).invoke(current, (MenuItem) null);
        }
        settle();
    }

    /** Lets answers from the network arrive, follows a screen that was opened, and shows it. */
    private void settle() throws Exception {
        // Unlike other callers of idleUntil, this waits a fixed 1.5 s of wall time, idling the
        // looper so that network answers can land.
        long until = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > until);
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(current.getPackageName())) {
            open(next);
            return;
        }
        if (next != null) {
            System.out.println("Started outside the app: " + next + " " + next.getExtras());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            // reset clears the toast so that it is not printed again after the next step.
            ShadowToast.reset();
        }
        show();
    }

    private void show() throws Exception {
        System.out.println("\n== " + current.getClass().getSimpleName());
        View root = current.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 480x800 so that its views have sizes
        // before the bitmap of the same size is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Files are numbered in run order, for example 1-Main2Activity.png and then
        // 2-SendUsFacts.png.
        File file = new File("target/start/" + (++shots) + "-" + current.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot: " + file + ")");
    }

    private void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f are looked up as entry names; getResourceEntryName
        // throws for ids it cannot resolve, and any other view prints with an empty name.
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? current.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        } else if (view instanceof Spinner) {
            System.out.println("  " + name + ": " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof com.airbnb.lottie.LottieAnimationView) {
            // A Lottie view prints "on" when its progress is past one half, and "off" otherwise.
            System.out.println("  " + name + ": " + (((com.airbnb.lottie.LottieAnimationView) view).getProgress() > 0.5f ? "on" : "off"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
