package com.cydelor.codecsdk.base.bean;

/**
 * What a parsed media source holds in common: its path, duration in microseconds and bitrate.
 * create gives the subtype for a media type, 2 video and 1 audio.
 */
public class MediaInfo {
    public String path;
    public long duration;
    public int bitrate;

    public static MediaInfo create(int mediaType) {
        if (mediaType == 2) {
            return new VideoInfo();
        } else if (mediaType == 1) {
            return new AudioInfo();
        }
        return new MediaInfo();
    }
}
