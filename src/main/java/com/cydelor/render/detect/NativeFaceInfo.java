package com.cydelor.render.detect;

/**
 * Faces as the render engine holds them, normalized to the picture: how many, their landmarks,
 * rects, angles and iris points. The engine fills it; ParamNormalizedFace copies it.
 */
public class NativeFaceInfo {
    public int normalizedPicRotation;
    public int type;
    public int count;
    public int[] params;
    public float[] faceRect;
    public float[] euler;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] transAndScale;
    public float[] marksIris20Left;
    public float[] marksIris20Right;
    public boolean[] hasIris;
}
