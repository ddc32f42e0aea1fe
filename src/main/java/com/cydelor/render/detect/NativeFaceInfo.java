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

    public NativeFaceInfo() {
    }

    /** The renderer's copy of the faces, handed back to the engine. */
    public NativeFaceInfo(com.lanrovo.renderlite.param.ParamNormalizedFace face) {
        normalizedPicRotation = face.normalizedPicRotation;
        type = face.type;
        count = face.count;
        params = face.params;
        faceRect = face.faceRect;
        euler = face.euler;
        marks106 = face.marks106;
        marks66 = face.marks66;
        marks3D = face.marks3D;
        transAndScale = face.transAndScale;
        marksIris20Left = face.marksIris20Left;
        marksIris20Right = face.marksIris20Right;
        hasIris = face.hasIris;
    }
}
