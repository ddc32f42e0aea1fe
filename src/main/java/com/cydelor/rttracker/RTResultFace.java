/*
 * Per-frame face tracking result that FaceTracker refills in place rather than reallocating.
 */
package com.cydelor.rttracker;

public final class RTResultFace extends RtResult {
    /**
     * Flat arrays holding up to four faces back to back. Per face they hold 3 Euler values, 4 rect
     * values, 212 for marks106, 198 for marks3D, 132 for marks66, 81 for iris and 3 for
     * transAndScale. The getters return these live arrays.
     */
    final float[] euler = new float[12];
    final float[] faceRect = new float[16];
    int faceCount;
    final float[] marks106 = new float[848];
    final float[] marks3D = new float[792];
    final float[] marks66 = new float[528];
    final float[] marksIris20 = new float[324];
    final float[] transAndScale = new float[12];

    RTResultFace() {
    }

    public int getFaceCount() {
        return this.faceCount;
    }

    public float[] getMarks106() {
        return this.marks106;
    }

    public float[] getMarks66() {
        return this.marks66;
    }

    public float[] getMarks3D() {
        return this.marks3D;
    }

    public float[] getMarksIris20() {
        return this.marksIris20;
    }

    public float[] getTransAndScale() {
        return this.transAndScale;
    }

    public float[] getEuler() {
        return this.euler;
    }

    public float[] getFaceRect() {
        return this.faceRect;
    }

    public void destroy() {
    }
}
