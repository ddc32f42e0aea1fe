/*
 * Callback contract for observing when a wheel view's scrolling begins and ends, each call
 * receiving the wheel concerned.
 */
package com.melnetor.selfie.camera.wheel;

public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
