package com.google.android.exoplayer2.video;

/**
 * Stand-in for ExoPlayer's video listener: the size of the video being played.
 */
public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
