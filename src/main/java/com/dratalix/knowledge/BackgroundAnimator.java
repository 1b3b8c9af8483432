/*
 * Runs an int ValueAnimator from 255 down to 170 and back, without end, and sets each value as the
 * alpha of the view's current background. start and setActive(true) run it; setActive(false)
 * cancels it and pins the alpha at 170. calculateOffset is a separate dp-to-pixel helper that uses
 * the activity's display density.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Makes a screen's background breathe: its alpha runs slowly down and back up, on whatever
 * background the view has at each frame. An inactive animator holds the background still and dim.
 */
public class BackgroundAnimator {

    private static final int OPAQUE = 255;
    private static final int DIM = 170;

    private final Activity activity;
    private final View view;
    private final ValueAnimator animator = ValueAnimator.ofInt(OPAQUE, DIM);

    public BackgroundAnimator(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        animator.setDuration(4000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE and INFINITE, one cycle goes 255 to 170 in 4000 ms and then 170 back to 255
        // in another 4000 ms, so the alpha never jumps.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha((Integer) animation.getAnimatedValue());
            }
        });
    }

    public void start() {
        // Without a view the animator is never started; setBackgroundAlpha also accepts a null
        // view, so setActive(false) is harmless then.
        if (view != null) {
            animator.start();
        }
    }

    public void setActive(boolean active) {
        if (active) {
            start();
        } else {
            animator.cancel();
            setBackgroundAlpha(DIM);
        }
    }

    /**
     * Converts a length in dp to pixels on this screen.
     */
    public int calculateOffset(int dp) {
        // Example: 16 dp at density 2.75 is 44 px; density 1.5 turns 15 dp into 22.5, which rounds
        // to 23.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private void setBackgroundAlpha(int alpha) {
        // The background is read again on every frame, so a background swapped in while the
        // animation runs is faded too.
        Drawable background = view == null ? null : view.getBackground();
        if (background != null) {
            // mutate gives this drawable its own state, so the alpha does not spread to other
            // views that share the same resource drawable.
            background.mutate().setAlpha(alpha);
        }
    }
}
