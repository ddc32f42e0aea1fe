package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's timeline: one item of the given duration (ms, or -1 while unknown).
 */
public class Timeline {
    public final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }
}
