/*
 * Onboarding screen where the user toggles four day periods, held in selectedPeriods at indexes 0
 * to 3. onCreate first grays all four buttons, then replays the click handler for each period
 * stored as "1" in UserStore, so saved choices reappear selected with their checkmark. Each toggle
 * flips its flag, swaps the button background, plays or clears the checkmark and updates the
 * Continue text. Continue writes every flag back as "1" or "0" and opens WhichTopics.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

public class WhichPeriods extends AppCompatActivity {

    /**
     * Index 0 is morning, 1 afternoon, 2 evening and 3 night, matching the store keys below and
     * the index chosen in playCheckAnimation.
     */
    private boolean [] selectedPeriods = new boolean [] {false, false, false, false};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_which_periods);

        (new BackgroundAnimator(this, findViewById(R.id.containerWhichPeriods))).start();

        final ImageButton buttonMorning = findViewById(R.id.imageButtonMorning);
        final ImageButton buttonAfternoon = findViewById(R.id.imageButtonAfternoon);
        final ImageButton buttonEvening = findViewById(R.id.imageButtonEvening);
        final ImageButton buttonNight = findViewById(R.id.imageButtonNight);

        // Grays every button before restoring, because the toggle handlers only apply the colored
        // background to selected ones.
        resetButtonBackground(buttonMorning);
        resetButtonBackground(buttonAfternoon);
        resetButtonBackground(buttonEvening);
        resetButtonBackground(buttonNight);

        final UserStore store = new UserStore(this, "newuserr");
        boolean morningOk = store.get(UserStore.morningOkKey).getValue().equals("1");
        boolean afternoonOk = store.get(UserStore.afternoonOkKey).getValue().equals("1");
        boolean eveningOk = store.get(UserStore.eveningOkKey).getValue().equals("1");
        boolean nightOk = store.get(UserStore.nightOkKey).getValue().equals("1");

        // Each handler call flips a stored period from false to true, so it must run at most once
        // per period here.
        if (morningOk) onClickMorning(buttonMorning);
        if (afternoonOk) onClickAfternoon(buttonAfternoon);
        if (eveningOk) onClickEvening(buttonEvening);
        if (nightOk) onClickNight(buttonNight);

        TextView textContinue = findViewById(R.id.textContinue);
        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four keys are written on every Continue, so a deselected period is stored as
                // "0" rather than keeping an older value.
                if(!selectedPeriods[0])
                    store.putString(UserStore.morningOkKey, "0");
                else store.putString(UserStore.morningOkKey, "1");

                if(!selectedPeriods[1])
                    store.putString(UserStore.afternoonOkKey, "0");
                else store.putString(UserStore.afternoonOkKey, "1");

                if(!selectedPeriods[2])
                    store.putString(UserStore.eveningOkKey, "0");
                else store.putString(UserStore.eveningOkKey, "1");

                if(!selectedPeriods[3])
                    store.putString(UserStore.nightOkKey, "0");
                else store.putString(UserStore.nightOkKey, "1");


                Intent i = new Intent(WhichPeriods.this, WhichTopics.class);
                startActivity(i);
            }
        });
    }

    /**
     * Flips the morning flag, then brings the button, checkmark and Continue text in line with it;
     * the other three handlers do the same for their own index and views.
     */
    public void onClickMorning(View v){
        if(selectedPeriods[0]) selectedPeriods[0] = false;
        else selectedPeriods[0] = true;

        if(selectedPeriods[0]) setSelectedBackground((ImageButton) v);
        else resetButtonBackground((ImageButton) v);

        playCheckAnimation(R.id.lottieMorning);
        updateContinueVisibility();
        Log.i("MYTAG", "Morning Selection: " + selectedPeriods[0]);
    }

    public void onClickAfternoon(View v){
        if(selectedPeriods[1]) selectedPeriods[1] = false;
        else selectedPeriods[1] = true;

        if(selectedPeriods[1]) setSelectedBackground((ImageButton) v);
        else resetButtonBackground((ImageButton) v);

        playCheckAnimation(R.id.lottieAfternoon);
        updateContinueVisibility();
        Log.i("MYTAG", "Afternoon Selection: " + selectedPeriods[1]);
    }

    public void onClickEvening(View v){
        if(selectedPeriods[2]) selectedPeriods[2] = false;
        else selectedPeriods[2] = true;

        if(selectedPeriods[2]) setSelectedBackground((ImageButton) v);
        else resetButtonBackground((ImageButton) v);

        playCheckAnimation(R.id.lottieEvening);
        updateContinueVisibility();
        Log.i("MYTAG", "Evening Selection: " + selectedPeriods[2]);
    }

    public void onClickNight(View v){
        if(selectedPeriods[3]) selectedPeriods[3] = false;
        else selectedPeriods[3] = true;

        if(selectedPeriods[3]) setSelectedBackground((ImageButton) v);
        else resetButtonBackground((ImageButton) v);

        playCheckAnimation(R.id.lottieNight);
        updateContinueVisibility();
        Log.i("MYTAG", "Night Selection: " + selectedPeriods[3]);
    }

    /**
     * Maps the view ID to its period index, treating any unlisted ID as night (3), and passes it
     * to animateCheckmark, which reads the flag the caller has already flipped.
     */
    public void playCheckAnimation(int lottieAnimationViewID){
        LottieAnimationView lottieAnimationView = findViewById(lottieAnimationViewID);

        lottieAnimationView.setAnimation("checked_done.json");
        int i;
        switch (lottieAnimationViewID){
            case R.id.lottieMorning:
                i = 0;
                break;
            case R.id.lottieAfternoon:
                i = 1;
                break;
            case R.id.lottieEvening:
                i = 2;
                break;
            default:
                i = 3;
        }
        animateCheckmark(lottieAnimationView, i);
    }

    // Function for animating check mark
    private void animateCheckmark(final LottieAnimationView lottieAnimationView, int index) {
        // Define the duration for the animation
        int animationDuration = 500;  // milliseconds

        // Set up the ValueAnimator to control the progress of the Lottie animation
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);

        // Update the Lottie animation progress using the ValueAnimator
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The 0 to 1 animated value is used directly as Lottie progress, so the checkmark
                // draws over the 500 ms.
                float progress = (float) animation.getAnimatedValue();
                lottieAnimationView.setProgress(progress);
            }
        });

        // Start the animation if selected, otherwise reset it
        if(selectedPeriods[index]) animator.start();
        else lottieAnimationView.setProgress(0);
    }

    // Function to set ImageButton background
    public void resetButtonBackground(ImageButton button){
        // Rebuilds the background from a desaturated bitmap of whatever the button currently
        // shows, so deselecting a colored period turns that same image gray.
        button.setBackground(DrawableHelper.toDrawable(
                DrawableHelper.desaturate(DrawableHelper.toBitmap(button.getBackground())), this));
    }

    /**
     * Picks the colored drawable by comparing the button with each of the four period buttons; any
     * other button is left unchanged.
     */
    public void setSelectedBackground(ImageButton button){
        if(button.equals(findViewById(R.id.imageButtonMorning))) {
            Log.i("MYTAG", "It's morning!");
            button.setBackgroundResource(R.drawable.morning);
        }
        else if(button.equals(findViewById(R.id.imageButtonAfternoon))) {
            button.setBackgroundResource(R.drawable.afternoon);
        }
        else if(button.equals(findViewById(R.id.imageButtonEvening))) {
            button.setBackgroundResource(R.drawable.evening);
        }
        else if(button.equals(findViewById(R.id.imageButtonNight))) {
            button.setBackgroundResource(R.drawable.night);
        }
    }

    // Shows 'Continue' only while at least one period is selected
    public void updateContinueVisibility(){
        // Find the 'Continue' text view
        TextView continueText = findViewById(R.id.textContinue);

        if(!selectedPeriods[0] && !selectedPeriods[1] &&
        !selectedPeriods[2] && !selectedPeriods[3])
            continueText.setVisibility(View.INVISIBLE);
        else continueText.setVisibility(View.VISIBLE);
    }

}
