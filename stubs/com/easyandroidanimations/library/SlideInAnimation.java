/*
 * Stand-in for the easyandroidanimations library's SlideInAnimation, which no package registry
 * serves. It holds only the members the app calls: the view slides in from the left edge of its
 * parent over the given duration.
 */
package com.easyandroidanimations.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideInAnimation {
    private final View view;
    private long duration = 500;

    public SlideInAnimation(View view) {
        this.view = view;
    }

    public SlideInAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(duration);
        view.startAnimation(slide);
    }
}
