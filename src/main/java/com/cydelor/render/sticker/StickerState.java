/*
 * Holds the feature flags of one sticker, which fromFlags unpacks from a packed integer, and
 * formats them in toString for logging.
 */
package com.cydelor.render.sticker;

public class StickerState {
    public boolean isBgm;
    public boolean isEyeBlink;
    public boolean isFourGrid;
    public boolean isMagic;
    public boolean isMouthOpen;
    public boolean isNeedBackCam;
    public boolean isNeedBlink;
    public boolean isNeedFace;
    public boolean isNeedFrontCam;
    public boolean isNeedLandscape;
    public boolean isNeedMouth;
    public boolean isNeedPortrait;

    public boolean isNeedVideo;
    public boolean isValid;
    public String stickerPath = "";

    /**
     * Each bit of flags sets one field. Bit 0 is isValid, bits 1 to 10 follow the order of the
     * assignments below, bit 12 is isBgm and bit 13 is isMagic; bit 11 is never read. Example:
     * flags 0x9 sets only isValid and isNeedFace.
     */
    static StickerState fromFlags(String path, int flags) {
        StickerState state = new StickerState();
        state.stickerPath = path;
        state.isValid = ((flags >> 0) & 0x1) == 1;
        state.isMouthOpen = ((flags >> 1) & 0x1) == 1;
        state.isEyeBlink = ((flags >> 2) & 0x1) == 1;
        state.isNeedFace = ((flags >> 3) & 0x1) == 1;
        state.isNeedMouth = ((flags >> 4) & 0x1) == 1;
        state.isNeedBlink = ((flags >> 5) & 0x1) == 1;
        state.isNeedFrontCam = ((flags >> 6) & 0x1) == 1;
        state.isNeedBackCam = ((flags >> 7) & 0x1) == 1;
        state.isNeedLandscape = ((flags >> 8) & 0x1) == 1;
        state.isNeedPortrait = ((flags >> 9) & 0x1) == 1;
        state.isNeedVideo = ((flags >> 10) & 0x1) == 1;
        // isFourGrid comes from the path, not the flags: it is true unless the path ends in Scene.
        // A null path throws here.
        state.isFourGrid = !path.endsWith("Scene");
        state.isBgm = ((flags >> 12) & 0x1) == 1;
        state.isMagic = ((flags >> 13) & 0x1) == 1;
        return state;
    }

    @Override
    public String toString() {
        return "StickerState{stickerPath='" + this.stickerPath + '\'' + ", isValid=" + this.isValid + ", isMouthOpen=" + this.isMouthOpen + ", isEyeBlink=" + this.isEyeBlink + ", isNeedFace=" + this.isNeedFace + ", isNeedMouth=" + this.isNeedMouth + ", isNeedBlink=" + this.isNeedBlink + ", isNeedFrontCam=" + this.isNeedFrontCam + ", isNeedBackCam=" + this.isNeedBackCam + ", isNeedLandscape=" + this.isNeedLandscape + ", isNeedPortrait=" + this.isNeedPortrait + ", isNeedVideo=" + this.isNeedVideo + ", isFourGrid=" + this.isFourGrid + ", isBgm=" + this.isBgm + ", isMagic=" + this.isMagic + '}';
    }
}
