package com.lanrovo.renderlite.groupScene;

/**
 * Decoded view of the status bit mask passed to onGroupSceneInfoChanged, plus the scene path.
 */
public class GroupSceneState {

    // group scene path or background path
    public String groupScenePath = "";
    public String bgPath = "";

    /**
     * Bit 0 of status; the fields below follow the bit order used by GroupSceneStateManager.
     */
    public boolean isValid = false;
    // mouth status of current scene
    public boolean isMouthOpen = false;
    // blink status of current scene
    public boolean isEyeBlink = false;

    // current image is need face or not
    public boolean isNeedFace = false;
    // current image is need mouth open or not
    public boolean isNeedMouth = false;
    // current image is need blink or not
    public boolean isNeedBlink = false;
    // current image is need front cam or not
    public boolean isNeedFrontCam = false;
    // current image is need back cam or not
    public boolean isNeedBackCam = false;
    // current video is need landscape mode or not
    public boolean isNeedLandscape = false;
    // current video is need portrait mode or not
    public boolean isNeedPortrait = false;

    public boolean isNeedVideo = false;
    /**
     * Not a status bit: true when groupScenePath does not end with "Scene".
     */
    public boolean isFourGrid = false;
    /**
     * Bit 12 of status; bit 11 is not decoded into any field.
     */
    public boolean isBgm = false;
    public boolean isMagic = false;

    @Override
    public String toString() {
        return "GroupSceneState{" +
                "groupScenePath='" + groupScenePath + '\'' +
                ", bgPath='" + bgPath + '\'' +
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
