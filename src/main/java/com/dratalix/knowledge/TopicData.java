/*
 * Holds parallel arrays of topic titles and icon resource ids, both read by the same list
 * position; getTitles returns the titles array that TopicAdapter lists.
 */
package com.dratalix.knowledge;

import com.airbnb.lottie.LottieAnimationView;

class TopicData {

    private String[] titles;
    private int[] icons;

    public TopicData(String[] titles, int[] icons, LottieAnimationView[] animations) {
        this.titles = titles;
        this.icons = icons;
    }

    public String getTitle(int position) {
        return titles[position];
    }
    public int getIcon(int position) {
        return icons[position];
    }
    public String[] getTitles() {
        return titles;
    }

}
