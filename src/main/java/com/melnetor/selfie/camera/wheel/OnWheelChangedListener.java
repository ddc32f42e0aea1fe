/*
 * Callback contract a wheel view uses to report that its current item index moved from one value
 * to another.
 */
package com.melnetor.selfie.camera.wheel;

public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
