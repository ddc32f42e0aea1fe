/*
 * Carries one set of normalized face-detection results: rotation, type, count, an int parameter
 * array, and float arrays for the face rectangle, Euler angles, landmark sets, translation and
 * scale, and iris points. The NativeFaceInfo constructor copies the scalars and gives each
 * non-null array its own copy, so later writes to the source arrays leave this object unchanged.
 * It is Serializable, and every field is a primitive or a primitive array.
 */
package com.cydelor.render.param;

import com.cydelor.render.detect.NativeFaceInfo;

import java.io.Serializable;
import java.util.Arrays;

public class ParamNormalizedFace implements Serializable {

    public int normalizedPicRotation = 0;
    public int type;
    public int[] params;
    public int count;

    public float[] faceRect;

    public float[] euler;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] transAndScale;

    public float[] marksIris20Left;
    public float[] marksIris20Right;
    public boolean[] hasIris;

    /**
     * Leaves the rotation and the other numbers at 0 and every array null.
     */
    public ParamNormalizedFace(){}

    /**
     * info must be non-null; an array that is null in info stays null here rather than becoming
     * empty.
     */
    public ParamNormalizedFace(NativeFaceInfo info){

        normalizedPicRotation = info.normalizedPicRotation;

        type = info.type;

        count = info.count;
        // Each copy keeps the source length and copies every element in order.
        if (info.params != null) {
            this.params = new int[info.params.length];
            System.arraycopy(info.params, 0, this.params, 0, info.params.length);
        }

        if(info.faceRect != null){
            faceRect = new float[info.faceRect.length];
            System.arraycopy(info.faceRect, 0, faceRect, 0, info.faceRect.length);
        }

        if (info.euler != null) {
            euler = new float[info.euler.length];
            System.arraycopy(info.euler, 0, euler, 0, info.euler.length);
        }

        if (info.marks106 != null) {
            marks106 = new float[info.marks106.length];
            System.arraycopy(info.marks106, 0, marks106, 0, info.marks106.length);
        }

        if (info.marks66 != null) {
            marks66 = new float[info.marks66.length];
            System.arraycopy(info.marks66, 0, marks66, 0, info.marks66.length);
        }

        if (info.marks3D != null) {
            marks3D = new float[info.marks3D.length];
            System.arraycopy(info.marks3D, 0, marks3D, 0, info.marks3D.length);
        }

        if (info.transAndScale != null) {
            transAndScale = new float[info.transAndScale.length];
            System.arraycopy(info.transAndScale, 0, transAndScale, 0, info.transAndScale.length);
        }

        if (info.marksIris20Left != null) {
            marksIris20Left = new float[info.marksIris20Left.length];
            System.arraycopy(info.marksIris20Left, 0, marksIris20Left, 0, info.marksIris20Left.length);
        }

        if (info.marksIris20Right != null) {
            marksIris20Right = new float[info.marksIris20Right.length];
            System.arraycopy(info.marksIris20Right, 0, marksIris20Right, 0, info.marksIris20Right.length);
        }

        if (info.hasIris != null) {
            hasIris = new boolean[info.hasIris.length];
            System.arraycopy(info.hasIris, 0, hasIris, 0, info.hasIris.length);
        }

    }


    @Override
    public String toString() {
        // Arrays print through Arrays.toString, so null arrays show as "null"; hasIris is printed
        // under the label irisEnabled.
        return "ParamNormalizedFace{" +
                "normalizedPicRotation=" + normalizedPicRotation +
                ", type=" + type +
                ", params=" + Arrays.toString(params) +
                ", count=" + count +
                ", faceRect=" + Arrays.toString(faceRect) +
                ", euler=" + Arrays.toString(euler) +
                ", marks106=" + Arrays.toString(marks106) +
                ", marks66=" + Arrays.toString(marks66) +
                ", marks3D=" + Arrays.toString(marks3D) +
                ", transAndScale=" + Arrays.toString(transAndScale) +
                ", marksIris20Left=" + Arrays.toString(marksIris20Left) +
                ", marksIris20Right=" + Arrays.toString(marksIris20Right) +
                ", irisEnabled=" + Arrays.toString(hasIris) +
                '}';
    }
}
