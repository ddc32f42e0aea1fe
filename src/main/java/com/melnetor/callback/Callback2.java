package com.melnetor.callback;

/**
 * Called once a task has finished.
 */
public interface Callback2 {
	public void onComplete();
}
