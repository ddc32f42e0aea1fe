/*
 * Holds integer levels for face reshaping: face shortening and narrowing, eye enlarging and slant,
 * nose width and length, forehead, mouth size and smile, all starting at 0.
 */
package com.lanrovo.renderlite.param;

/**
 * 整型脸 user case:瘦脸 大眼等
 *
 */
public class ParamFacialShape extends ParamBase {

    public int faceShortLevel = 0;
    public int faceSmallLevel = 0;
    public int eyeEnlargeLevel = 0;
    public int eyeSlantLevel = 0;
    public int noseNarrowLevel = 0;
    public int noseLongLevel = 0;
    public int foreHeadLevel = 0;
    public int mouthSizeLevel = 0;
    public int smileLevel = 0;

    @Override
    public String toString() {
        return "ParamFacialShape{" +
                "faceShortLevel=" + faceShortLevel +
                ", faceSmallLevel=" + faceSmallLevel +
                ", eyeEnlargeLevel=" + eyeEnlargeLevel +
                ", eyeSlantLevel=" + eyeSlantLevel +
                ", noseNarrowLevel=" + noseNarrowLevel +
                ", noseLongLevel=" + noseLongLevel +
                ", foreHeadLevel=" + foreHeadLevel +
                ", mouthSizeLevel=" + mouthSizeLevel +
                ", smileLevel=" + smileLevel +
                '}';
    }

    @Override
    public boolean isDefault() {
        // Always non-default, even when every level is 0, so a check based on isDefault cannot
        // tell an untouched instance from an edited one.
        return false;
    }
}
