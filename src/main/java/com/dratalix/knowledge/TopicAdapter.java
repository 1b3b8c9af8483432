/*
 * Builds the rows of a topic-choice list, each with a title, an icon and a Lottie checkmark whose
 * progress mirrors WhichTopics.selectedTopics at that position. getView records each row's
 * animation view by position, so toggle can later flip the shared selection flag and animate that
 * row's checkmark; toggle therefore needs getView to have built that row first.
 */
package com.dratalix.knowledge;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

class TopicAdapter extends ArrayAdapter<String> {

    private TopicData topicData;
    private Activity activity;
    private LottieAnimationView[] animations;


    public TopicAdapter(Context context, TopicData data, Activity activity) {
        super(context, R.layout.custom_row_topics, data.getTitles());
        this.activity = activity;
        topicData = data;
        // Sized by KnowledgeDatabaseHelper.topicTitles, so every adapter position must be below
        // that length.
        animations = new LottieAnimationView[KnowledgeDatabaseHelper.topicTitles.length];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View customView = inflater.inflate(R.layout.custom_row_topics, parent, false);

        TextView textView = customView.findViewById(R.id.textTopicTitle);
        ImageView imageView = customView.findViewById(R.id.imageTopic);
        final LottieAnimationView lottie = customView.findViewById(R.id.lottieTopic);

        textView.setText(topicData.getTitle(position));
        imageView.setImageResource(topicData.getIcon(position));
        lottie.setAnimation("checked_done.json");

        animations[position] = lottie; // keep reference to animations to toggle later on user click
        // Progress 1 shows the finished checkmark and 0 the empty one, set without animation when
        // the row is built.
        if (WhichTopics.selectedTopics[position]) {
            lottie.setProgress(1);
        } else {
            lottie.setProgress(0);
        }

        // Start background animation
        new BackgroundAnimator(activity, customView.findViewById(R.id.containerTopicsRow)).start();

        return customView;
    }

    public void toggle(final int position) {
        final LottieAnimationView lottie = animations[position];
        // Each toggle builds its own animator, bound to that row's view.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lottie.setProgress((Float) animation.getAnimatedValue());
            }
        });
        // A progress of exactly 0 means unselected, so the topic is selected and the checkmark
        // plays from 0 to 1 over 500 ms; otherwise the topic is deselected and the checkmark jumps
        // straight back to 0.
        if (lottie.getProgress() == 0) {
            WhichTopics.selectedTopics[position] = true;
            animator.start();
        } else {
            WhichTopics.selectedTopics[position] = false;
            lottie.setProgress(0);
        }
    }
}
