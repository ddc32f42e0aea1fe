/*
 * Stand-in for codecsdk's FFmpeg audio clipper (a facade over the native FFmpeg library, which
 * has no source here): the clip is cut by the BZMedia stand-in on the platform's extractor and
 * muxer.
 */
package com.cydelor.codecsdk.ffmpeg.editor;

import com.cydelor.bzmedia.BZMedia;

public final class AudioClipper {
    private AudioClipper() {
    }

    /** Copies the audio of inPath between startMs and endMs to outPath; 0 on success, below 0 on failure. */
    public static int clip(String inPath, String outPath, long startMs, long endMs) {
        return BZMedia.clipAudio(inPath, outPath, startMs, endMs);
    }
}
