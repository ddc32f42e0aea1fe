/*
 * Keeps one MediaPlayer behind a single shared instance, and every method is synchronized on it,
 * so calls from any thread act on the same player. play tears down the previous player before
 * building a new one. The path, loop flag and volume it keeps let replay and later plays reuse
 * them.
 */
package com.melnetor.selfie.camera;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the music of the camera's stickers and scenes, one track at a time.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final AudioPlayer instance = new AudioPlayer();
    private MediaPlayer player;
    /**
     * Kept even when playing fails, so replay tries the same file again.
     */
    private String currentPath;
    private boolean loop;
    /**
     * Kept apart from the player, so a volume set while nothing plays applies to the next play.
     */
    private float volume = 1.0F;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public synchronized String getCurrentPath() {
        return currentPath;
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Plays the file from its start; a file that can't be played leaves the player stopped. */
    public synchronized void play(String path, boolean loop) {
        // Releasing first keeps at most one player alive, and the old track stops here even if the
        // new one fails.
        release();
        currentPath = path;
        this.loop = loop;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setLooping(loop);
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "can't play " + path, e);
            release();
        }
    }

    public synchronized void replay() {
        if (currentPath != null) {
            play(currentPath, loop);
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
