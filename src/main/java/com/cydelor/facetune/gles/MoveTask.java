package com.cydelor.facetune.gles;

/** One brush move queued to the GL thread: the segment from the start point to the end point. */
public abstract class MoveTask implements Runnable {
    protected final float startX;
    protected final float startY;
    protected final float endX;
    protected final float endY;

    public MoveTask(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
