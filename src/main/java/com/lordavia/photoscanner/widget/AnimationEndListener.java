package com.lordavia.photoscanner.widget;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so subclasses override only those they need.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty by default; a subclass overriding only this gets just the end callback.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
