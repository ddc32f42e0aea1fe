/*
 * Background-audio player. setAudioPath, or setDataSource, which releases first, builds a
 * MediaController from an asset path and applies a seek that arrived before any player existed.
 * While a player is active, volume follows system volume changes through a broadcast receiver that
 * is registered in prepare and removed in release. updatePosition receives the playback clock and,
 * in loop mode, restarts the track when the clock wraps. resume and seekTo use the same clock to
 * decide whether to stop or where to seek. Control calls do nothing while no player exists.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.codec.MediaController;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.receiver.SysVolumeBroadcastReceiver;
import com.cydelor.slideplayersdk.util.FileUtil;

class AudioEngine implements MediaController.ErrorListener {
    private static final String TAG = "SPAudioEngine";

    private final Context context;
    private MediaController player;
    private SysVolumeBroadcastReceiver volumeReceiver;
    private String audioPath = "";
    private float volume = 1f;
    private boolean muted;
    /**
     * A negative value means no seek is pending. seekTo sets it when no player exists yet, and
     * prepare uses it up.
     */
    private float pendingSeekMs = -1;
    // 1 wraps the audio around its duration, 0 plays it once
    private int loopMode = 0;
    /**
     * Last position in milliseconds, set by updatePosition or seekTo; resume compares it with the
     * duration.
     */
    private long positionMs = 0;
    private boolean prepared = false;
    private boolean unused = false;

    AudioEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    private void registerVolumeReceiver() {
        if (volumeReceiver != null) {
            return;
        }
        volumeReceiver = new SysVolumeBroadcastReceiver(context);
        volumeReceiver.register();
        volumeReceiver.setVolumeChangeListener(new SysVolumeBroadcastReceiver.VolumeChangeListener() {
            @Override
            public void onVolumeChanged(float v) {
                Logger.logInfo(TAG, "onSysVolumeChangeChanged: " + v);
                // The system volume overwrites the stored volume, so a value set earlier through
                // setVolume is lost; mute still takes priority.
                setVolume(v);
            }
        });
    }

    /**
     * The field is cleared, so after release registerVolumeReceiver registers again.
     */
    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            volumeReceiver.unregister();

            volumeReceiver.setVolumeChangeListener(null);
            volumeReceiver = null;
        }
    }

    void setMuted(boolean mute) {
        // Reapplying the volume moves the player between 0 and the stored volume, and the stored
        // value stays unchanged for unmuting.
        muted = mute;
        setVolume(volume);
    }

    void setVolume(float v) {
        // Negative values clamp to 0, and there is no upper clamp. The value is stored even
        // without a player so that later calls can apply it.
        volume = v < 0 ? 0 : v;
        Logger.logInfo(TAG, "setVolume: " + volume);
        if (player != null) {
            float vol = muted ? 0 : volume;
            player.setVolume(vol, vol);
        }
    }

    void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        // An empty path is stored but builds no player.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        prepare();
    }

    private void prepare() {
        registerVolumeReceiver();

        MediaController mplayer = CodecFactory.createAudioPlayer(context, 2);
        String assetPath = FileUtil.getAssetPath(context.getApplicationContext(), audioPath);
        mplayer.setErrorListener(this);
        mplayer.setSource(Uri.parse(assetPath));
        mplayer.prepare();

        setVolume(volume);

        // A seek requested before the player existed is applied once and then cleared; a pending
        // value of 0 or less is not applied.
        if (pendingSeekMs > 0) {
            mplayer.seek((long) pendingSeekMs);
            pendingSeekMs = -1;
        }

        // prepared lets updatePosition start its loop handling.
        player = mplayer;
        prepared = true;
    }

    void setDataSource(String srcPath) {
        release();
        setAudioPath(srcPath);
    }

    /**
     * In loop mode, restarts the track when the position has wrapped past the duration and lands
     * within the first 50 ms of a cycle; e.g. duration 10000, position 20030 gives 30, which seeks
     * and starts. A zero duration (not yet known) is skipped.
     */
    void updatePosition(long posMs) {
        positionMs = posMs;
        if (player != null && prepared) {
            if (loopMode == 1) {
                long duration = player.getDuration();
                if (duration > 0 && positionMs > duration) {
                    long pos = positionMs % duration;
                    if (pos < 50) {
                        player.seek(pos);
                        player.start();
                    }
                }
            }
        }
    }

    public void play() {
        if (player != null) {
            // Always restarts from 0, ignoring positionMs.
            player.seek(0);
            player.start();
        }
        Logger.logFormat(TAG, "lifecycle-operation-play");
    }

    public void resume() {
        if (player != null) {
            // In single-play mode, a clock past the end stops the player instead of resuming it;
            // e.g. with duration 10000 and position 12000 the player stops.
            if (loopMode == 0 && positionMs > player.getDuration()) {
                player.stop();
                Logger.logFormat(TAG, "lifecycle-operation-resume stop");
            } else {
                player.start();
                Logger.logFormat(TAG, "lifecycle-operation-resume start");
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        Logger.logFormat(TAG, "lifecycle-operation-pause");
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        Logger.logFormat(TAG, "lifecycle-operation-stop");
    }

    public void release() {
        Logger.logFormat(TAG, "lifecycle-operation-destroy");

        // The receiver is removed before the player so that volume callbacks stop first.
        unregisterVolumeReceiver();

        if (player != null) {
            player.release();
            player = null;
        }
        // With prepared false, updatePosition does nothing until the next prepare.
        prepared = false;
    }

    public void seekTo(float pos) {
        positionMs = (long) pos;
        if (player != null) {
            Logger.logInfo(TAG, "seekTo: " + pos);
            pendingSeekMs = pos;
            // In loop mode a target past the duration wraps around, e.g. duration 8000 and pos
            // 19500 seeks to 3500; otherwise the target is used as given.
            if (loopMode == 1) {
                long duration = player.getDuration();
                if (duration > 0 && pos > duration) {
                    pendingSeekMs = positionMs % duration;
                }
            }
            player.seek((long) pendingSeekMs);
            pendingSeekMs = -1;
        } else {
            Logger.logInfo(TAG, "no seekTo: " + pos);
            // Without a player the target waits for prepare, which seeks only if it is positive;
            // no loop wrapping is done on that path.
            pendingSeekMs = pos;
        }
    }

    @Override
    public void onError(MediaController source, CodecError.ErrorInfo errorInfo) {
        // Errors are only logged; the player and its flags stay as they were.
        Logger.logFormat(TAG, "onErrorInfo, code: " + errorInfo.code + ", msg: " + errorInfo.message);
    }
}
