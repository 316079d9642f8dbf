/*
 * Runs a single 250 ms show or hide animation on a view. Kind 2 fades; any other kind slides
 * vertically by the view's own height, from above for kind 0 and from below otherwise. Showing
 * makes the view visible before the animation starts. Hiding sets it to gone once the animation
 * ends.
 */
package com.lordavia.photoscanner.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.lordavia.photoscanner.widget.AnimationEndListener;

/**
 * Shows or hides a view with an animation: kind 0 slides from the top, 1 from the bottom, 2
 * fades.
 */
public class TipsView {
    private final View view;
    private final boolean show;
    private final int kind;

    public TipsView(View view, boolean show, int kind) {
        this.view = view;
        this.show = show;
        this.kind = kind;
    }

    public void start() {
        float from = show ? 1 : 0;
        float to = show ? 0 : 1;
        Animation animation;
        if (kind == 2) {
            animation = new AlphaAnimation(1 - from, 1 - to);
        } else {
            // For a show with kind 0, the offset goes from -1 to 0, so the view slides down from
            // one height above its place.
            float side = kind == 0 ? -1 : 1;
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, side * from, Animation.RELATIVE_TO_SELF, side * to);
        }
        animation.setDuration(250);
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
        view.startAnimation(animation);
    }
}
