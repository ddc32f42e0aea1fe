/*
 * Animates a Matrix from a start to an end value on its own background thread over 20 steps of
 * about 15 ms each, with cubic ease-out. Each step calls onUpdate on that thread with the same
 * Matrix instance, and onFinish follows with the exact end values. The volatile running flag is
 * shared between the caller and the thread, and start is ignored while an animation is running.
 */
package com.cydelor.collage;

import android.graphics.Matrix;

public class CollageAnimator implements Runnable {
	public interface MatrixListener {
		void onFinish(Matrix _matrix);

		void onUpdate(Matrix _matrix);
	}

	private Thread thread = null;

	private volatile boolean running = false;

	private Matrix matrix = null;

	private MatrixListener listener = null;

	private float delta[] = new float[9];
	private float startValues[] = new float[9]; // Matrix values
	private float endValues[] = new float[9];
	private float tempValues[] = new float[9];

	public boolean isRunning() {
		return running;
	}

	/**
	 * Copies start so the caller's matrix is never changed, and precomputes per-element deltas so
	 * each step needs only one multiply-add.
	 */
	public void start(Matrix start, Matrix end, MatrixListener l) {
		if (running)
			return;
		listener = l;
		running = true;

		matrix = new Matrix(start);
		start.getValues(startValues);
		end.getValues(endValues);

		for (int i = 0; i < 9; i++) {
			delta[i] = endValues[i] - startValues[i];
		}

		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		int steps = 0;
		double maxSteps = 20;
		double percent = 0.0;
		while (steps < maxSteps) {
			if (!running) {
				return;
			}

			steps++;

			// cubic ease-out
			percent = 1.0 - Math.pow((maxSteps - steps) * (1.0 / maxSteps), 3.0);
			// Worked example: at step 10 of 20 the factor is 1 - 0.5^3 = 0.875, and at step 20 it
			// reaches 1.
			for (int i = 0; i < 9; i++) {
				tempValues[i] = startValues[i] + (float) (delta[i] * percent);
			}
			matrix.setValues(tempValues);
			if (listener != null) {
				listener.onUpdate(matrix);
			}

			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt ends the animation without calling onFinish.
				return;
			}
		}

		// Sets the stored end values directly rather than relying on start+delta, which can differ
		// by float rounding.
		matrix.setValues(endValues);// end up showing image at final value

		if (listener != null) {
			listener.onFinish(matrix);
		}

		running = false; // done
	}

}
