/*
 * Holds playback and export settings with defaults: auto-play and loop on, full volume, and a
 * 720x1280 target. Only the setters named in the class comment call changed, which notifies
 * observers synchronously on the caller's thread. The other setters store their value silently, so
 * observers learn of those only by reading them back.
 */
package com.cydelor.slideplayersdk.manager;

import android.graphics.Point;

import java.util.Observable;

/**
 * Settings of one player or exporter. Changing a setting that a running player follows tells its
 * observers, with the setting's name as the argument ("soundOff", "logLevel", "playVolume",
 * "audioMode", "showWatermark").
 */
public class SPConfigManager extends Observable {
    private boolean autoPlay = true;
    private boolean loop = true;
    private boolean soundOff = false;
    private float playVolume = 1f;
    private int audioMode = 0;
    private int logLevel = 0;
    private boolean showWatermark = false;
    private boolean saveWatermark = false;
    private final Point targetResolution = new Point(720, 1280);
    private String tmpDir;
    /** 2 encodes with FFmpeg, the engine every device has; 1 would ask for MediaCodec. */
    private int saveEncodeMode = 2;

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set; the flag is cleared again after notifying.
     */
    private void changed(String tag) {
        setChanged();
        notifyObservers(tag);
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    public void setSoundOff(boolean soundOff) {
        this.soundOff = soundOff;
        changed("soundOff");
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public void setPlayVolume(float playVolume) {
        this.playVolume = playVolume;
        changed("playVolume");
    }

    public int getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
        changed("audioMode");
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        changed("logLevel");
    }

    public boolean isShowWatermark() {
        return showWatermark;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
        changed("showWatermark");
    }

    public boolean isSaveWatermark() {
        return saveWatermark;
    }

    public void setSaveWatermark(boolean saveWatermark) {
        this.saveWatermark = saveWatermark;
    }

    public Point getTargetResolution() {
        // Returns a copy, so a caller can't alter the stored resolution through the Point it gets
        // back.
        return new Point(targetResolution);
    }

    public void setTargetResolution(Point resolution) {
        // Copies x and y into the held Point rather than keeping the caller's object, so later
        // edits to resolution don't reach this config; a null argument throws
        // NullPointerException.
        targetResolution.set(resolution.x, resolution.y);
    }

    public String getTmpDir() {
        return tmpDir;
    }

    public void setTmpDir(String tmpDir) {
        this.tmpDir = tmpDir;
    }

    public int getSaveEncodeMode() {
        return saveEncodeMode;
    }
}
