/*
 * Draws its image twice side by side, shifted left by a fraction of its width. An endless linear
 * animation moves that fraction from 0 to 1, so the picture scrolls and wraps; onDraw reads the
 * fraction the animation sets.
 */
package com.melnetor.selfie.giftbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * An image strip that, while scrolling, moves sideways without end, its picture wrapping round as
 * on a cylinder (one turn every two seconds).
 */
public class CylinderImageView extends ImageView {
    private ValueAnimator scroller;
    private float turn;

    public CylinderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScrolling() {
        // A second start keeps the animator that is already running.
        if (scroller != null) {
            return;
        }
        scroller = ValueAnimator.ofFloat(0f, 1f);
        scroller.setDuration(2000);
        scroller.setRepeatCount(ValueAnimator.INFINITE);
        scroller.setInterpolator(new LinearInterpolator());
        scroller.addUpdateListener(animation -> {
            turn = (float) animation.getAnimatedValue();
            invalidate();
        });
        scroller.start();
    }

    public void stopScrolling() {
        if (scroller != null) {
            scroller.cancel();
            // The last fraction is kept, so the picture rests where it stopped.
            scroller = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        canvas.save();
        // With a width of 400 and a fraction of 0.25, the first copy starts at -100 and the second
        // at 300, closing the gap.
        canvas.translate(-turn * width, 0);
        super.onDraw(canvas);
        canvas.translate(width, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
