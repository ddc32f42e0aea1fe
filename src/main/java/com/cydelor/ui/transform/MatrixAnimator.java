/*
 * Animates a Matrix from its current values to a target over 300 ms with decelerating timing,
 * blending each of the nine values linearly. animateTo copies the start and end values. Every
 * frame then writes the blend back into the start matrix object itself and notifies the listener,
 * so callers must pass the live matrix they draw from.
 */
package com.cydelor.ui.transform;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

public class MatrixAnimator implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator = null;
    private Matrix matrix = null;
    private MatrixRefreshListener listener = null;
    private float[] delta = new float[9];
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] currentValues = new float[9];

    public MatrixAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    public void animateTo(Matrix startMatrix, Matrix endMatrix, MatrixRefreshListener refreshListener) {
        if (isAnimating()) {
            // Cancelling first lets a new target start from the values reached mid-animation.
            cancelAnimation();
        }
        this.listener = refreshListener;
        matrix = startMatrix;
        startMatrix.getValues(startValues);
        endMatrix.getValues(endValues);
        for (int i = 0; i < delta.length; i++) {
            delta[i] = endValues[i] - startValues[i];
        }
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: a start of 0, an end of 200 and a fraction of 0.5 write 100.
        float fraction = (Float) animation.getAnimatedValue();
        for (int i = 0; i < delta.length; i++) {
            currentValues[i] = startValues[i] + delta[i] * fraction;
        }
        matrix.setValues(currentValues);
        if (listener != null) {
            listener.onRefresh(matrix);
        }
    }
}
