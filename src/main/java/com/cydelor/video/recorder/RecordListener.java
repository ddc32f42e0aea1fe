/*
 * Receives recording progress and the finished file path.
 */
package com.cydelor.video.recorder;

public interface RecordListener {

    void onProgress(long value);

    void onFinished(String videoPath);
}
