package com.calnonex.component.staticedit.bean;

/**
 * One step of a two-finger gesture: how far the fingers' midpoint moved, how much their span
 * scaled and turned, the pivot (the midpoint, in the view's coordinates), and the scale limits.
 */
public class TransformInfo {
    public float deltaX;
    public float deltaY;
    public float deltaScale = 1f;
    public float deltaAngle;
    public float pivotX;
    public float pivotY;
    public float minimumScale = 0.5f;
    public float maximumScale = 4f;
}
