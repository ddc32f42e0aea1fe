/*
 * Eases a Matrix from its current values to an end matrix over 20 steps on a freshly started
 * thread. It writes each step into the caller's own matrix and notifies a callback after each
 * write. The animating flag allows one run at a time: animateTo is ignored while it is set, and
 * callers poll isAnimating. The callback runs on the animation thread, not the caller's.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.graphics.Matrix;

public class MatrixAnimator implements Runnable {
    
    private Thread animThread = null;
    /**
     * Set on the caller's thread in animateTo and cleared at the end of run.
     */
    private volatile boolean animating = false;
    private Matrix targetMatrix = null;
    private MatrixCallback callback = null;
    /**
     * Per-entry difference between end and start, fixed when the animation starts.
     */
    private float[] deltas = new float[9];
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] tempValues = new float[9];
    
    /**
     * Callback notified each time the animated matrix changes.
     *
     */
    public interface MatrixCallback {
        void onMatrixChanged(Matrix matrix);
    }
    
    /**
     * Returns whether the matrix is animating.
     * @return
     */
    public boolean isAnimating() {
        return animating;
    }
    
    /**
     * Start an matrix animation. The target matrix will be changed during the animation.
     * @param target the matrix to animate
     * @param end the final values
     * @param callback notified on each change
     */
    public void animateTo(Matrix target, Matrix end, MatrixCallback callback) {
        // A request made during a running animation is dropped, not queued.
        if (!animating) {
            this.callback = callback;
            animating = true;
            targetMatrix = target;
            
            // Calculate the delta of the two matrixes.
            target.getValues(startValues);
            end.getValues(endValues);
            for (int i = 0; i < 9; i++) {
                deltas[i] = endValues[i] - startValues[i];
            }
            
            animThread = new Thread(this);
            animThread.start();
        }
    }
    
    @Override
    public void run() {
        // 0.05 is 1/20, so factor * (20 - step) falls from 0.95 to 0 across the steps.
        double factor = 0.05;
        int step = 0;
        while (step < 20) {
            if (!animating) {
                return;
            }
            // Calculate the function factor. This will makes the animation faster in first half and
            // slower in second half.
            double animFactor = 1 - Math.pow(factor * (20 - ++step), 3);
            for (int i = 0; i < 9; i++) {
                tempValues[i] = startValues[i] + (float) (deltas[i] * animFactor);
            }
            
            targetMatrix.setValues(tempValues);
            if (callback != null) {
                callback.onMatrixChanged(targetMatrix);
            }
            
            try {
                // About 15 ms per step, so a full run takes roughly 300 ms plus drawing time.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // On interrupt the run stops at the current step without writing the end values.
                return;
            }
        }
        
        // Writing the exact end values removes any float residue left by the interpolation.
        targetMatrix.setValues(endValues);
        if (callback != null) {
            callback.onMatrixChanged(targetMatrix);
        }
        
        animating = false;
    }

}
