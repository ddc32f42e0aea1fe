package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's default buffering policy: keeps the buffer durations it is given (the
 * platform player behind the SimpleExoPlayer stand-in buffers by its own rules).
 */
public class DefaultLoadControl implements LoadControl {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;

    DefaultLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
    }

    public static final class Builder {
        private int min = 50000;
        private int max = 50000;
        private int playback = 2500;
        private int rebuffer = 5000;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            min = minBufferMs;
            max = maxBufferMs;
            playback = bufferForPlaybackMs;
            rebuffer = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public DefaultLoadControl build() {
            return new DefaultLoadControl(min, max, playback, rebuffer);
        }
    }
}
