package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer's player (ExoPlayer is not served by Maven Central), on the platform's
 * MediaPlayer: prepare opens the source's uri, the listeners hear the new timeline, the buffering,
 * ready and ended states and the video size, play and pause follow playWhenReady, and repeat mode
 * one loops. Call it on one looper thread, as ExoPlayer asks.
 */
public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private final LoadControl loadControl;
    private MediaPlayer mediaPlayer;
    private ProgressiveMediaSource source;
    private SurfaceHolder surfaceHolder;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady;

    SimpleExoPlayer(LoadControl loadControl) {
        this.loadControl = loadControl;
    }

    public static final class Builder {
        private LoadControl loadControl = new DefaultLoadControl.Builder().build();

        public Builder(Context context) {
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(loadControl);
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setMediaSource(ProgressiveMediaSource source) {
        this.source = source;
    }

    public void prepare() {
        if (source == null) {
            return;
        }
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setLooping(repeatMode == REPEAT_MODE_ONE);
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setOnPreparedListener(p -> {
            Timeline timeline = new Timeline(p.getDuration());
            for (EventListener listener : listeners) {
                listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
            }
            setState(STATE_READY);
            if (playWhenReady) {
                p.start();
            }
        });
        player.setOnCompletionListener(p -> setState(STATE_ENDED));
        player.setOnVideoSizeChangedListener((p, width, height) -> {
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        player.setOnErrorListener((p, what, extra) -> {
            setState(STATE_IDLE);
            return true;
        });
        try {
            player.setDataSource(source.dataSourceFactory.context, source.mediaItem.uri);
            setState(STATE_BUFFERING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(STATE_IDLE);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_READY && mediaPlayer.isPlaying();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /** The duration in ms, or -1 while it is not known (before the source is ready). */
    public long getDuration() {
        return mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED) ? mediaPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED) ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    /** Stops playback; with reset the source is dropped too. */
    public void stop(boolean reset) {
        releaseMediaPlayer();
        if (reset) {
            source = null;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlaybackStateChanged(newState);
        }
    }
}
