/*
 * Mutable holder for a group scene: its scene and background paths plus fourteen flags. The flags
 * follow, in name and order, bits 0 to 13 of the two bitmask interfaces. All fields are public,
 * and toString prints every field for logging.
 */
package com.cydelor.render.groupScene;

public class GroupSceneState {
    /**
     * The paths start as empty strings rather than null, so a state that was never filled prints
     * empty quotes.
     */
    public String groupScenePath = "";
    public String bgPath = "";
    /**
     * The flags default to false until set.
     */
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
     * Lists the fields in declaration order, which is also the bit order of the bitmask
     * interfaces.
     */
    @Override
    public String toString() {
        // A separator comes before bgPath, so it prints apart from groupScenePath's closing
        // quote.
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
