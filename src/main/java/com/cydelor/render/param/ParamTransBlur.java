/*
 * Holds a gradient blur: shape and action codes, a center point, rotation, an inner radius and a
 * falloff width, a strength, and the image aspect.
 */
package com.cydelor.render.param;

import android.graphics.PointF;

/**
 * 渐变模糊
 *
 */
public class ParamTransBlur extends ParamBase {

    public float imageAspect = 1.0f;
    public int shapeType = 2;
    public int action = 2;
    /**
     * A new PointF starts at 0,0.
     */
    public PointF center = new PointF();
    public float rotate = 0.0f;
    public float innerRadius = 0.25f;
    public float diffRadius = 0.10f;
    /**
     * Starts at 0.
     */
    public float strength = 0.0f;

    /**
     * Always returns false.
     */
    public boolean isDisabled() {
        return false;
    }


    @Override
    public String toString() {
        return "ParamTransBlur{" +
                "shapeType=" + shapeType +
                ", action=" + action +
                ", center=" + center.toString() +
                ", rotate=" + rotate +
                ", innerRadius=" + innerRadius +
                ", diffRadius=" + diffRadius +
                ", strength=" + strength +
                ", imageAspect=" + imageAspect +
                '}';
    }

}
