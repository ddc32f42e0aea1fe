/*
 * Carries one face-detection result: the face count, landmark sets, face rect, Euler angles,
 * translate and scale values, and a timestamp. The copy helpers fill each array from a source, and
 * copy() builds a new instance through them, so no array is shared with the source. reset() clears
 * the count and arrays.
 */
package com.cydelor.render.param;

import java.io.Serializable;

public class ParamFace implements Serializable {
    private static final long serialVersionUID = 2899353249717752602L;

    @Deprecated
    private int[] params = new int[8];
    public int count;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] marksIris20;
    public float[] faceRect;
    public long timestamp;
    public float[] euler;
    public float[] transAndScale;

    @Deprecated
    public int detectRotate = 0;

    @Deprecated
    public int imageRotate = 0;

    /**
     * Reuses the existing array when there is one, so it must be at least as long as the source or
     * arraycopy throws IndexOutOfBoundsException. A longer array keeps its old tail, and a null
     * source clears the field.
     */
    public final void copyMarks106(float[] marks) {
        if (marks != null) {
            if (this.marks106 == null) {
                this.marks106 = new float[marks.length];
            }
            System.arraycopy(marks, 0, this.marks106, 0, marks.length);
        } else {
            this.marks106 = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyMarks66(float[] marks) {
        if (marks != null) {
            if (this.marks66 == null) {
                this.marks66 = new float[marks.length];
            }
            System.arraycopy(marks, 0, this.marks66, 0, marks.length);
        } else {
            this.marks66 = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyMarks3D(float[] marks) {
        if (marks != null) {
            if (this.marks3D == null) {
                this.marks3D = new float[marks.length];
            }
            System.arraycopy(marks, 0, this.marks3D, 0, marks.length);
        } else {
            this.marks3D = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyMarksIris20(float[] marks) {
        if (marks != null) {
            if (this.marksIris20 == null) {
                this.marksIris20 = new float[marks.length];
            }
            System.arraycopy(marks, 0, this.marksIris20, 0, marks.length);
        } else {
            this.marksIris20 = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyTransAndScale(float[] transAndScale) {
        if (transAndScale != null) {
            if (this.transAndScale == null) {
                this.transAndScale = new float[transAndScale.length];
            }
            System.arraycopy(transAndScale, 0, this.transAndScale, 0, transAndScale.length);
        } else {
            this.transAndScale = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyFaceRect(float[] faceRect) {
        if (faceRect != null) {
            if (this.faceRect == null) {
                this.faceRect = new float[faceRect.length];
            }
            System.arraycopy(faceRect, 0, this.faceRect, 0, faceRect.length);
        } else {
            this.faceRect = null;
        }
    }

    /**
     * Same reuse-or-allocate rule as copyMarks106.
     */
    public final void copyEuler(float[] euler) {
        if (euler != null) {
            if (this.euler == null) {
                this.euler = new float[euler.length];
            }
            System.arraycopy(euler, 0, this.euler, 0, euler.length);
        } else {
            this.euler = null;
        }
    }

    /**
     * The new instance starts with null arrays, so each copy helper allocates an array sized
     * exactly to its source.
     */
    public ParamFace copy() {
        ParamFace paramFace = new ParamFace();
        paramFace.count = count;
        paramFace.imageRotate = imageRotate;
        paramFace.detectRotate = detectRotate;
        paramFace.timestamp = timestamp;
        paramFace.copyMarks106(marks106);
        paramFace.copyMarks66(marks66);
        paramFace.copyMarks3D(marks3D);
        paramFace.copyMarksIris20(marksIris20);
        paramFace.copyTransAndScale(transAndScale);
        paramFace.copyFaceRect(faceRect);
        paramFace.copyEuler(euler);
        return paramFace;
    }

    /**
     * timestamp, imageRotate and detectRotate are left unchanged.
     */
    public void reset() {
        count = 0;
        marks106 = null;
        marks66 = null;
        marks3D = null;
        marksIris20 = null;
        transAndScale = null;
        faceRect = null;
        euler = null;
    }

    @Deprecated
    public int[] getParams() {
        // Refreshes the two rotation slots from the fields before returning the live array.
        params[4] = imageRotate;
        params[5] = detectRotate;
        return params;
    }

    @Override
    public String toString() {
        // Prints the first four entries of faceRect, so faceRect must have at least four entries.
        if (faceRect != null) {
            return "[" + faceRect[0] + "," + faceRect[1] + "," + faceRect[2] + "," + faceRect[3] + "] ";
        }
        return "null";
    }
}
