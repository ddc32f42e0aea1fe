/*
 * Holds blur transition settings: image aspect, shape type, action, center point, rotation, inner
 * and diff radii, and a strength starting at 0.
 */
package com.lanrovo.renderlite.param;

import android.graphics.PointF;

public class ParamTransBlur extends ParamBase {

    public float imageAspect = 1.0f;
    public int shapeType = 2;
    public int action = 2;
    /**
     * A separate PointF per instance, starting at (0, 0).
     */
    public PointF center = new PointF();
    public float rotate = 0.0f;
    public float innerRadius = 0.25f;
    public float diffRadius = 0.1f;
    public float strength = 0.0f;

    @Override
    public String toString() {
        // Calls center.toString(), so center must stay non-null.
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

    @Override
    public boolean isDefault() {
        // Reports non-default even at strength 0.
        return false;
    }
}
