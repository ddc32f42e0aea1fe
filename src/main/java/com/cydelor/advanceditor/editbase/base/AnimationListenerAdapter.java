package com.cydelor.advanceditor.editbase.base;

import android.view.animation.Animation;

/**
 * An animation listener with empty callbacks, for listeners that need only some of them.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
