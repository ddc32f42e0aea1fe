/*
 * Serializable face detection result for a normalized image: besides the usual face fields it
 * holds the normalized picture's rotation, separate left and right iris point sets and an array of
 * iris-found flags. One constructor copies everything from a NativeFaceInfo, duplicating each
 * array so later changes to the native object's arrays do not reach this one; the no-arg
 * constructor leaves every field at its Java default for manual filling. toString prints all
 * arrays in full.
 */
package com.lanrovo.renderlite.param;

import com.cydelor.render.detect.NativeFaceInfo;

import java.io.Serializable;
import java.util.Arrays;

public class ParamNormalizedFace implements Serializable {

    /**
     * 归一化图片的旋转角度
     */
    public int normalizedPicRotation = 0;

    /**
     * 人脸类型
     */
    public int type;

    /**
     * 算法配置信息
     */
    public int[] params;

    /**
     * 人脸数量
     */
    public int count;

    /**
     * 人脸方框
     */
    public float[] faceRect;

    /**
     * 人脸欧拉角
     */
    public float[] euler;

    /**
     * 人脸106个关键点
     */
    public float[] marks106;

    /**
     * 人脸66个关键点
     */
    public float[] marks66;

    /**
     * 人脸3d关键点
     */
    public float[] marks3D;
    /**
     * 平移与缩放信息
     */
    public float[] transAndScale;

    /**
     * 虹膜关键点(左)
     */
    public float[] marksIris20Left;

    /**
     * 虹膜关键点(右)
     */
    public float[] marksIris20Right;

    /**
     * 是否找到虹膜
     */
    public boolean[] hasIris;

    /**
     * Leaves arrays null, count and type at 0 and normalizedPicRotation at 0, so the caller fills
     * the fields afterwards.
     */
    public ParamNormalizedFace() {
    }

    /**
     * faceInfo must be non-null; scalars are copied as is, and each array goes through
     * System.arraycopy into a new array of equal length, with null sources staying null rather
     * than becoming empty, e.g. a faceRect of length 4 yields a separate length-4 array.
     */
    public ParamNormalizedFace(NativeFaceInfo faceInfo) {
        this.normalizedPicRotation = faceInfo.normalizedPicRotation;
        this.type = faceInfo.type;
        this.count = faceInfo.count;
        if (faceInfo.params != null) {
            this.params = new int[faceInfo.params.length];
            System.arraycopy(faceInfo.params, 0, this.params, 0, faceInfo.params.length);
        }
        if (faceInfo.faceRect != null) {
            this.faceRect = new float[faceInfo.faceRect.length];
            System.arraycopy(faceInfo.faceRect, 0, this.faceRect, 0, faceInfo.faceRect.length);
        }
        if (faceInfo.euler != null) {
            this.euler = new float[faceInfo.euler.length];
            System.arraycopy(faceInfo.euler, 0, this.euler, 0, faceInfo.euler.length);
        }
        if (faceInfo.marks106 != null) {
            this.marks106 = new float[faceInfo.marks106.length];
            System.arraycopy(faceInfo.marks106, 0, this.marks106, 0, faceInfo.marks106.length);
        }
        if (faceInfo.marks66 != null) {
            this.marks66 = new float[faceInfo.marks66.length];
            System.arraycopy(faceInfo.marks66, 0, this.marks66, 0, faceInfo.marks66.length);
        }
        if (faceInfo.marks3D != null) {
            this.marks3D = new float[faceInfo.marks3D.length];
            System.arraycopy(faceInfo.marks3D, 0, this.marks3D, 0, faceInfo.marks3D.length);
        }
        if (faceInfo.transAndScale != null) {
            this.transAndScale = new float[faceInfo.transAndScale.length];
            System.arraycopy(faceInfo.transAndScale, 0, this.transAndScale, 0, faceInfo.transAndScale.length);
        }
        if (faceInfo.marksIris20Left != null) {
            this.marksIris20Left = new float[faceInfo.marksIris20Left.length];
            System.arraycopy(faceInfo.marksIris20Left, 0, this.marksIris20Left, 0, faceInfo.marksIris20Left.length);
        }
        if(faceInfo.marksIris20Right != null) {
            this.marksIris20Right = new float[faceInfo.marksIris20Right.length];
            System.arraycopy(faceInfo.marksIris20Right, 0, this.marksIris20Right, 0, faceInfo.marksIris20Right.length);
        }
        // The flags are copied the same way, so hasIris keeps the source array's length.
        if(faceInfo.hasIris != null) {
            this.hasIris = new boolean[faceInfo.hasIris.length];
            System.arraycopy(faceInfo.hasIris, 0, this.hasIris, 0, faceInfo.hasIris.length);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints null for missing arrays and every element otherwise, so with
        // landmarks present this string can be long; the hasIris flags are labelled irisEnabled
        // here.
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
