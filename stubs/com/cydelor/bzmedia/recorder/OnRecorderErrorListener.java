package com.cydelor.bzmedia.recorder;

/**
 * Stand-in for the BZMedia SDK's recorder error callback.
 */
public interface OnRecorderErrorListener {
    void onVideoError(int errorCode, String msg);
}
