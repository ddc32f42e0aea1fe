package com.cydelor.bzmedia.recorder;

/**
 * Stand-in for the BZMedia SDK's recorder factory.
 */
public final class VideoRecorderBuild {
    public static VideoRecorderBase build1() {
        return new VideoRecorderBase();
    }
}
