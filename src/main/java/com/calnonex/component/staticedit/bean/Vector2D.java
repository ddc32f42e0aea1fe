/*
 * PointF subclass used as a 2D vector, with in-place normalization and a signed angle between two
 * vectors.
 */
package com.calnonex.component.staticedit.bean;

import android.graphics.PointF;

public class Vector2D extends PointF {

    /**
     * Returns degrees from v1's direction to v2's, in the range -360 to 360; both arguments are
     * normalized in place, so the callers' vectors change.
     */
    public static float angleBetween(Vector2D v1, Vector2D v2) {
        v1.normalize();
        v2.normalize();
        return (float) ((Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x)) * (180 / Math.PI));
    }

    public void normalize(){
        float length = (float) Math.sqrt(x * x + y * y);
        if (length == 0) {
            return;
        }
        x /= length;
        y /= length;
    }
}
