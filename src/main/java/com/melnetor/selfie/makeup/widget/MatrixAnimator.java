/*
 * Animates a Matrix from a start state to an end state on its own thread, writing interpolated
 * values into the start matrix itself and reporting each frame to a listener. start stops any
 * running animation first, snapshots both matrices and computes a delta for each value. run then
 * plays 20 eased steps about 15 ms apart and finishes on the exact end values. The listener is
 * called on the animation thread, not on the caller's thread.
 */
package com.melnetor.selfie.makeup.widget;

import android.graphics.Matrix;

import com.melnetor.util.CommonUtils;

public class MatrixAnimator implements Runnable {
	
	public interface OnMatrixChangeListener {
		public void onMatrixChanged(Matrix matrix);
	}
	
	private Thread animThread = null;
	private volatile boolean running = false;
	
	private Matrix animatedMatrix = null;
	
	private OnMatrixChangeListener listener = null;
	
	private float[] deltaValues = new float[9];
	private float[] startValues = new float[9];
	private float[] endValues = new float[9];
	private float[] tempValues = new float[9];
	
	public boolean isRunning() {
		return this.running;
	}
	
	public void start(Matrix startMatrix, Matrix endMatrix, OnMatrixChangeListener li) {
		if (running) {
			stop();
		}
		
		listener = li;
		
		running = true;
		
		animatedMatrix = startMatrix;
		
		startMatrix.getValues(startValues);
		endMatrix.getValues(endValues);
		
		for (int i = 0; i < 9; i++) {
			deltaValues[i] = endValues[i] - startValues[i];
		}
		
		
		
		animThread = new Thread(this);
		animThread.start();
	}
	
	public void stop() {
		running = false;
		
		animThread.interrupt();
		
		CommonUtils.joinThread(animThread);
		
		animThread = null;
	}


	@Override
	public void run() {
		final int ANIM_TOTAL = 20;
		int anim_count = 0;
		
		final double ANIM_RATE_MAX = 1.0;
		final double ANIM_RATE_EACH_ANIM = ANIM_RATE_MAX / (double)ANIM_TOTAL;
		
		double animateRate;
		
		while (anim_count < ANIM_TOTAL) {
			// Cleared by stop, which also interrupts the sleep so that the loop exits promptly.
			if (!running) {
				return;
			}
			
			anim_count++;
			
			// cubic ease-out
			animateRate = ANIM_RATE_EACH_ANIM * (ANIM_TOTAL - anim_count);
			
			// Cubic ease-out: step 1 gives 1 - 0.95^3 ≈ 0.143, step 10 gives 0.875 and step 20
			// gives 1.
			animateRate = ANIM_RATE_MAX - Math.pow(animateRate, 3);
			
			for (int i = 0; i < 9; i++) {
				tempValues[i] = startValues[i] + (float)(animateRate * (double)deltaValues[i]);
			}
			
			animatedMatrix.setValues(tempValues);
			
			if (null != listener) {
				listener.onMatrixChanged(animatedMatrix);
			}
			
			try {
				Thread.sleep(15);
				
			} catch (InterruptedException e) {
				return;
			}
		}
		
		// Reached only when every step has run, so a stopped animation leaves the matrix at its
		// last intermediate values.
		animatedMatrix.setValues(endValues);
		if (null != listener) {
			listener.onMatrixChanged(animatedMatrix);
		}
		
		running = false;
	}
}
