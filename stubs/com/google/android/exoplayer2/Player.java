package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player interface (ExoPlayer is not served by Maven Central): the states,
 * repeat modes and listener callbacks the app's video players use.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;

    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
    int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;

    interface EventListener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onTimelineChanged(Timeline timeline, int reason) {
        }
    }
}
