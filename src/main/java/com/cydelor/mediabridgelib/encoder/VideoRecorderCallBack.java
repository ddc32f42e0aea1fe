/*
 * Receives recording progress times and the output path when recording stops.
 */
package com.cydelor.mediabridgelib.encoder;

public interface VideoRecorderCallBack {
    void onProcess(long time);

    void onVideoStop(String videoPath);
}
