/*
 * Holds two points, either a finger pair or one finger stored twice, and derives their midpoint,
 * distance and direction. Gesture code compares a current pair with the previous one to get pan,
 * scale and rotation.
 */
package com.cydelor.ui.transform;

public class PointPair {

    private float startX = -1f;
    private float startY = -1f;
    private float endX = -1f;
    private float endY = -1f;

    public void setPoints(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    public void setPoints(PointPair other) {
        startX = other.startX;
        startY = other.startY;
        endX = other.endX;
        endY = other.endY;
    }

    public float length() {
        return (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
    }

    public float centerX() {
        return (startX + endX) / 2.0f;
    }

    public float centerY() {
        return (startY + endY) / 2.0f;
    }

    /**
     * Direction from start to end in degrees [0, 360), in the same y-down coordinates as the
     * points. asin gives the angle to the x axis, and the signs pick the quadrant. Example: offset
     * (-1, 1) gives 45, then 135. Coincident points give 0.
     */
    private float angle() {
        float xOffset = endX - startX;
        float yOffset = endY - startY;

        float length = (float) Math.sqrt(xOffset * xOffset + yOffset * yOffset);
        if (length == 0) {
            return 0;
        }
        float angle = (float) (Math.asin(Math.abs(yOffset) / length) * (180 / Math.PI));
        if (xOffset <= 0 && yOffset >= 0) {
            angle = 180 - angle;
        }
        if (xOffset <= 0 && yOffset < 0) {
            angle = 180 + angle;
        }
        if (xOffset > 0 && yOffset < 0) {
            angle = 360 - angle;
        }
        return angle;
    }

    public float angleDelta(PointPair other) {
        float angle = angle();
        float otherAngle = other.angle();
        float delta = angle - otherAngle;
        // Keeps the result in [0, 360): 10 after 350 gives 20 rather than -340.
        if (angle < otherAngle) {
            delta += 360;
        }
        return delta;
    }

    public float centerDeltaX(PointPair other) {
        return (startX + endX - other.startX - other.endX) / 2.0f;
    }

    public float centerDeltaY(PointPair other) {
        return (startY + endY - other.startY - other.endY) / 2.0f;
    }

    /**
     * Example: a distance of 150 over a previous 100 gives 1.5.
     */
    public float lengthRatio(PointPair other) {
        return this.length() / other.length();
    }

    @Override
    public String toString() {
        return "from(" + startX + ", " + startY + "), to(" + endX + ", " + endY + ")";
    }
}
