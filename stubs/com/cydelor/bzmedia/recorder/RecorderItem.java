package com.cydelor.bzmedia.recorder;

/**
 * Stand-in for the BZMedia SDK's record segment: the file one start/stop wrote.
 */
public class RecorderItem {
    private String videoPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
