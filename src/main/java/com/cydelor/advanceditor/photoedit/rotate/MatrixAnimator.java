/*
 * Animates a Matrix in place toward a target over 300 ms by easing all nine entries. The listener
 * receives the same Matrix object on every frame and once more at the end. Starting a new
 * animation cancels the running one first.
 */
package com.cydelor.advanceditor.photoedit.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * A helper class to animate a Matrix.
 */
public class MatrixAnimator implements Runnable {
    private boolean animating = false;
    private ValueAnimator animator;
    private Matrix matrix = null;
    private MatrixListener listener = null;
    private final float[] deltas = new float[9];
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final float[] currentValues = new float[9];


    public boolean isAnimating() {
        return animating;
    }

    public void animate(Matrix matrixStart, Matrix matrixEnd, MatrixListener listener) {
        // Cancelling a running ValueAnimator also delivers onAnimationEnd. That snaps the previous
        // matrix to its old end values and gives the old listener a last call before the new
        // listener and values are stored.
        if (animating) cancel();
        this.listener = listener;
        animating = true;
        // The start matrix itself is mutated, so callers holding it see it move.
        matrix = matrixStart;
        matrixStart.getValues(startValues);
        matrixEnd.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            deltas[i] = endValues[i] - startValues[i];
        }
        animator = ValueAnimator.ofInt(1, 20);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int frame = (Integer) animator.getAnimatedValue();
                // Reversing the frame makes the fraction 1 - (1 - t)^3, an ease-out. Value 1 gives
                // 1 - 0.95^3 ≈ 0.143, value 10 gives 0.875, and value 20 gives 1.
                frame = 20 - frame;
                double deltaFraction = 1 - Math.pow(frame * 0.05, 3);
                for (int i = 0; i < 9; i++) {
                    currentValues[i] = startValues[i] + (float) (deltas[i] * deltaFraction);
                }
                matrix.setValues(currentValues);
                if (MatrixAnimator.this.listener != null) {
                    MatrixAnimator.this.listener.onMatrixChanged(matrix);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Exact end values are set so frame arithmetic cannot leave the matrix slightly
                // off. This callback also runs after cancel.
                matrix.setValues(endValues);
                if (MatrixAnimator.this.listener != null) {
                    MatrixAnimator.this.listener.onMatrixChanged(matrix);
                }
                animating = false;
            }
        });
        animator.start();
    }

    public void cancel() {
        // Cleared up front as well, because the end callback may not fire when no animator is
        // running.
        animating = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void run() {

    }


    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }
}
