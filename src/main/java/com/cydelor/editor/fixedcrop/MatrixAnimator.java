/*
 * Moves a caller's matrix from its current values to a target's over 20 steps about 15ms apart on
 * a new thread, then writes the exact target values. Each write is made under the matrix's lock
 * and followed by a listener callback on that thread. Starting a new animation first stops and
 * joins any running one, so one thread at a time writes the matrix and the value arrays.
 */
package com.cydelor.editor.fixedcrop;

import android.graphics.Matrix;

/**
 * Animates a matrix towards a target matrix, element by element, on a background thread.
 */

public class MatrixAnimator implements Runnable {
    /**
     * The running flag is volatile, and the thread writes a Matrix shared with the UI thread.
     */
    private Thread thread = null;
    private volatile boolean running = false;

    private Matrix matrix = null;
    private MatrixListener listener = null;

    private float[] delta = new float[9];
    private float[] startValues = new float[9];
    private float[] endValues = new float[9];
    private float[] tempValues = new float[9];

    public boolean isRunning() {
        return running;
    }

    public void startAnimation(Matrix currentMatrix, Matrix targetMatrix, MatrixListener listener) {
        if (running) {
            stopAnimation();
        }

        this.listener = listener;
        // Set before the thread starts so isRunning reports true at once.
        running = true;
        // The animator writes into this matrix itself.
        this.matrix = currentMatrix;

        currentMatrix.getValues(startValues);
        targetMatrix.getValues(endValues);

        for (int i = 0; i < 9; i++) {
            delta[i] = endValues[i] - startValues[i];
        }

        thread = new Thread(this);
        thread.start();
    }

    public void stopAnimation() {
        running = false;
        // The interrupt cuts the sleep short; the join waits so the old thread cannot write after
        // new start values are read.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        thread = null;
    }

    @Override
    public void run() {
        for (int i = 0; i < 20; i++) {
            if (!running) {
                return;
            }

            // Cubic ease-out: i = 0 gives 1 - 0.95^3 ≈ 0.143 and i = 19 gives 1, so early steps
            // move fastest.
            double proportion = 1 - Math.pow((20 - i - 1) * 0.05, 3);

            for (int j = 0; j < 9; j++) {
                tempValues[j] = startValues[j] + (float) (delta[j] * proportion);
            }

            // The view draws from this matrix on the UI thread under the same lock.
            synchronized (matrix) {
                matrix.setValues(tempValues);
            }
            if (listener != null) {
                listener.onMatrixChanged(matrix);
            }

            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return;
            }
        }

        // Reached only when every step ran; a stopped run returns earlier and leaves the matrix at
        // its last step.
        synchronized (matrix) {
            matrix.setValues(endValues);
        }
        if (listener != null) {
            listener.onMatrixChanged(matrix);
        }
        running = false;
    }

    public interface MatrixListener {
        void onMatrixChanged(Matrix matrix);
    }
}
