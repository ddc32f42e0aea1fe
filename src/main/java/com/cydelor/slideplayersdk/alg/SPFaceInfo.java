/*
 * Serializable holder for one face-detection result: a timestamp, a count, and float arrays for
 * landmark points, a transform, a rectangle and angles. The copy helpers fill an instance from
 * outside arrays, reusing an array the instance already holds. copy builds a new instance through
 * those helpers, so the two instances share no arrays. reset clears everything except the
 * timestamp.
 */
package com.cydelor.slideplayersdk.alg;

import java.io.Serializable;

public class SPFaceInfo implements Serializable {
    public long timestamp;

    public int count;

    public float[] marks106;

    public float[] marks66;

    public float[] marks3D;

    public float[] marksIris20;

    public float[] transAndScale;

    public float[] faceRect;

    public float[] euler;

    /**
     * A held array is reused and must be at least as long as the input; a longer one keeps its
     * trailing values. Only a null field gets a new array of exactly the input length. A null
     * input sets the field to null. The other copy helpers follow the same rule.
     */
    public final void copyMarks106(float[] marks106) {
        if (marks106 != null) {
            if (this.marks106 == null) {
                this.marks106 = new float[marks106.length];
            }
            System.arraycopy(marks106, 0, this.marks106, 0, marks106.length);
        } else {
            this.marks106 = null;
        }
    }

    public final void copyMarks66(float[] marks66) {
        if (marks66 != null) {
            if (this.marks66 == null) {
                this.marks66 = new float[marks66.length];
            }
            System.arraycopy(marks66, 0, this.marks66, 0, marks66.length);
        } else {
            this.marks66 = null;
        }
    }

    public final void copyMarks3D(float[] marks3D) {
        if (marks3D != null) {
            if (this.marks3D == null) {
                this.marks3D = new float[marks3D.length];
            }
            System.arraycopy(marks3D, 0, this.marks3D, 0, marks3D.length);
        } else {
            this.marks3D = null;
        }
    }

    public final void copyMarksIris20(float[] marksIris20) {
        if (marksIris20 != null) {
            if (this.marksIris20 == null) {
                this.marksIris20 = new float[marksIris20.length];
            }
            System.arraycopy(marksIris20, 0, this.marksIris20, 0, marksIris20.length);
        } else {
            this.marksIris20 = null;
        }
    }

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

    public SPFaceInfo copy() {
        SPFaceInfo info = new SPFaceInfo();
        // The new instance starts with null arrays, so each helper allocates an array of exactly
        // the source length, e.g. a 212-element source gives a 212-element copy.
        info.count = this.count;
        info.timestamp = this.timestamp;
        info.copyMarks106(this.marks106);
        info.copyMarks66(this.marks66);
        info.copyMarks3D(this.marks3D);
        info.copyMarksIris20(this.marksIris20);
        info.copyTransAndScale(this.transAndScale);
        info.copyFaceRect(this.faceRect);
        info.copyEuler(this.euler);
        return info;
    }

    public void reset() {
        // timestamp is kept; only count and the arrays are cleared.
        this.count = 0;
        this.marks106 = null;
        this.marks66 = null;
        this.marks3D = null;
        this.marksIris20 = null;
        this.transAndScale = null;
        this.faceRect = null;
        this.euler = null;
    }

    @Override
    public String toString() {
        // Prints only the first four rectangle values, so faceRect needs at least four entries;
        // the other fields are not shown.
        if (faceRect != null) {
            return "[" + faceRect[0] + "," + faceRect[1] + "," + faceRect[2] + "," + faceRect[3] + "] ";
        }
        return "null";
    }
}
