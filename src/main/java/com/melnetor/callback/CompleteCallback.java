/*
 * Callback with no arguments, invoked once some operation has completed.
 */
package com.melnetor.callback;

public interface CompleteCallback {
	public void onComplete();
}
