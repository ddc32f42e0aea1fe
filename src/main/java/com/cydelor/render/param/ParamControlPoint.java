/*
 * Holds the settings for drawing control points: a resource path, the display size, the screen
 * density and a point size that defaults to 3.
 */
package com.cydelor.render.param;

/**
 * 控制点
 *
 */
public class ParamControlPoint extends ParamBase {
    public String resPath;
    public int displayWidth;
    public int displayHeight;
    public float screenDensity;
    public float pointSize = 3f;

    /**
     * Only null counts as no path; an empty string does not.
     */
    public boolean hasNoPath(){
        return resPath==null;
    }

    @Override
    public String toString() {
        return "resPath: " + resPath +
                "#pointSize: " + pointSize +
                "#controlPoint: " +
                "scale: " + "displayWidth: " + displayWidth + "displayHeight: " + displayHeight + "screenDensity: " + screenDensity;
    }
}
