/*
 * Serializable snapshot of face detection results: face type, algorithm config, face count,
 * rectangle, Euler angles, several landmark sets, translation and scale data, iris points and a
 * timestamp. copy makes an independent duplicate whose arrays can be changed without touching the
 * source, and toString prints only the face rectangle.
 */
package com.lanrovo.renderlite.param;

import java.io.Serializable;

public class ParamFace implements Serializable {

    /**
     * An explicit serialVersionUID stops the computed default id from changing when the class is
     * edited, which would break reading older serialized data.
     */
    private static final long serialVersionUID = 2899353249717752602L;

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
     * 虹膜(左右)
     */
    public float[] marksIris20;

    /**
     * 识别结果的时间戳
     */
    public long timestamp;

    /**
     * 深拷贝
     */
    public ParamFace copy() {
        // Scalars are copied directly; each array is duplicated into a fresh array of the same
        // length, and a null array stays null in the copy rather than becoming empty.
        ParamFace paramFace = new ParamFace();
        paramFace.type = this.type;
        paramFace.count = this.count;
        paramFace.timestamp = this.timestamp;
        if (this.params != null) {
            paramFace.params = new int[this.params.length];
            System.arraycopy(this.params, 0, paramFace.params, 0, this.params.length);
        }
        if (this.faceRect != null) {
            paramFace.faceRect = new float[this.faceRect.length];
            System.arraycopy(this.faceRect, 0, paramFace.faceRect, 0, this.faceRect.length);
        }
        if (this.euler != null) {
            paramFace.euler = new float[this.euler.length];
            System.arraycopy(this.euler, 0, paramFace.euler, 0, this.euler.length);
        }
        if (this.marks106 != null) {
            paramFace.marks106 = new float[this.marks106.length];
            System.arraycopy(this.marks106, 0, paramFace.marks106, 0, this.marks106.length);
        }
        if (this.marks66 != null) {
            paramFace.marks66 = new float[this.marks66.length];
            System.arraycopy(this.marks66, 0, paramFace.marks66, 0, this.marks66.length);
        }
        if (this.marks3D != null) {
            paramFace.marks3D = new float[this.marks3D.length];
            System.arraycopy(this.marks3D, 0, paramFace.marks3D, 0, this.marks3D.length);
        }
        if (this.transAndScale != null) {
            paramFace.transAndScale = new float[this.transAndScale.length];
            System.arraycopy(this.transAndScale, 0, paramFace.transAndScale, 0, this.transAndScale.length);
        }
        if (this.marksIris20 != null) {
            paramFace.marksIris20 = new float[this.marksIris20.length];
            System.arraycopy(this.marksIris20, 0, paramFace.marksIris20, 0, this.marksIris20.length);
        }
        return paramFace;
    }


    @Override
    public String toString() {
        // Reads indexes 0 to 3, so a non-null faceRect must hold at least four entries or this
        // throws ArrayIndexOutOfBoundsException; e.g. {10, 20, 110, 140} prints as
        // [10.0,20.0,110.0,140.0].
        if (faceRect != null) {
            return "[" + faceRect[0] + "," + faceRect[1] + "," + faceRect[2] + "," + faceRect[3] + "] ";
        }
        return "null";
    }
}
