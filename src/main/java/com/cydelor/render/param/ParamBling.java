/*
 * Holds the settings for a sparkle effect: a resource path, an image division count, point size,
 * scale and keep ranges, distance, growth and count limits, and a track mode.
 */
package com.cydelor.render.param;

public class ParamBling extends ParamBase {
    public String resPath;

    public int imageDivision;

    public float pointSize;

    public float minScale;

    public float maxScale;

    public float minKeep;

    public float maxKeep;

    public float distance;

    public float increaseMax;

    public float countMax;

    public int trackMode;

    /**
     * Always returns false.
     */
    public boolean isDisabled() {
        return false;
    }

    @Override
    public String toString() {
        // resPath is left out of the text.
        return "ParamBling{" +
                ", pointSize=" + pointSize +
                ", minScale=" + minScale +
                ", maxScale=" + maxScale +
                ", minKeep=" + minKeep +
                ", maxKeep=" + maxKeep +
                ", distance=" + distance +
                ", increaseMax=" + increaseMax +
                ", countMax=" + countMax +
                ", imageDivision=" + imageDivision +
                ", trackMode=" + trackMode +
                '}';
    }
}
