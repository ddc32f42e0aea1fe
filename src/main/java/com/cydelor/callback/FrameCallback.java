/*
 * Callback contract that computes an int from progress and a time range, and signals a finished
 * frame.
 */
package com.cydelor.callback;

public interface FrameCallback {

    int computeValue(int progress, int fromTime, int endTime);

    void onFrameDone();
}
