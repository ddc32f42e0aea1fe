package com.melnetor.selfie.camera;

/**
 * Holds state shared between prompt parsing and the face callbacks.
 * GroupSceneController.parsePrompts sets the isNeed flags once from a scene's userPrompts.
 * isValid, isMouthOpen, isEyeBlink, isFourGrid, isBgm and isMagic are overwritten from each
 * StickerState before the listener is notified.
 */
public class GroupSceneState {
    /**
     * Both paths start as empty strings rather than null.
     */
    public String groupScenePath = "";
    public String bgPath = "";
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
    public boolean isFourGrid;
    public boolean isBgm;
    public boolean isMagic;


    /**
     * Prints all sixteen fields in declaration order.
     */
    @Override
    public String toString() {
        return "GroupSceneState{" + "groupScenePath='" + groupScenePath + '\'' + ", bgPath='" + bgPath + '\'' +
                ", isValid=" + isValid +
                ", isMouthOpen=" + isMouthOpen +
                ", isEyeBlink=" + isEyeBlink +
                ", isNeedFace=" + isNeedFace +
                ", isNeedMouth=" + isNeedMouth +
                ", isNeedBlink=" + isNeedBlink +
                ", isNeedFrontCam=" + isNeedFrontCam +
                ", isNeedBackCam=" + isNeedBackCam +
                ", isNeedLandscape=" + isNeedLandscape +
                ", isNeedPortrait=" + isNeedPortrait +
                ", isNeedVideo=" + isNeedVideo +
                ", isFourGrid=" + isFourGrid +
                ", isBgm=" + isBgm +
                ", isMagic=" + isMagic +
                '}';
    }
}
