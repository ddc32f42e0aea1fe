/*
 * Holds the sticker path and the flags that StickerStateManager decodes from a native status
 * bitmask, one bit per flag, except isFourGrid, which comes from the path. toString lists every
 * field for logging.
 */
package com.lanrovo.renderlite.sticker;

public class StickerState {
    /**
     * Starts as an empty string rather than null, because parseStickerState calls endsWith on it.
     */
    public String stickerPath = "";
    public boolean isValid;
    public boolean isMouthOpen;
    public boolean isEyeBlink;
    public boolean isNeedFace;
    public boolean isNeedMouth;
    public boolean isNeedBlink;

    public boolean isNeedFrontCam;
    public boolean isNeedBackCam;
    public boolean isNeedLandscape;
    public boolean isNeedPortrait;

    public boolean isNeedVideo;
    /**
     * True unless stickerPath ends with "Scene"; for example "a/bScene" gives false.
     */
    public boolean isFourGrid;
    public boolean isBgm;
    public boolean isMagic;

    @Override
    public String toString() {
        return "StickerState{"
                + "stickerPath='" + stickerPath + '\''
                + ", isValid=" + isValid
                + ", isMouthOpen=" + isMouthOpen
                + ", isEyeBlink=" + isEyeBlink
                + ", isNeedFace=" + isNeedFace
                + ", isNeedMouth=" + isNeedMouth
                + ", isNeedBlink=" + isNeedBlink
                + ", isNeedFrontCam=" + isNeedFrontCam
                + ", isNeedBackCam=" + isNeedBackCam
                + ", isNeedLandscape=" + isNeedLandscape
                + ", isNeedPortrait=" + isNeedPortrait
                + ", isNeedVideo=" + isNeedVideo
                + ", isFourGrid=" + isFourGrid
                + ", isBgm=" + isBgm
                + ", isMagic=" + isMagic
                + '}';
    }

}
