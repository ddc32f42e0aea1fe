package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's buffering policy.
 */
public interface LoadControl {
}
