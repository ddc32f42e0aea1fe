/*
 * Mutable holder for a frame's integer width and height, a float point and a float midpoint, with
 * plain getters, setters and a toString listing all six values.
 */
package com.calnonex.component.staticedit.bean;

public final class LayoutFrame {
    /**
     * Width and height are ints while the four coordinates are floats, so callers converting from
     * float sizes truncate before calling the setters.
     */
    private int width;
    private int height;
    private float pointX;
    private float pointY;
    private float midX;
    private float midY;

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final float getPointX() {
        return this.pointX;
    }

    public final void setPointX(float pointX) {
        this.pointX = pointX;
    }

    public final float getPointY() {
        return this.pointY;
    }

    public final void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public final float getMidX() {
        return this.midX;
    }

    public final void setMidX(float midX) {
        this.midX = midX;

    }

    public final float getMidY() {
        return this.midY;
    }

    public final void setMidY(float midY) {
        this.midY = midY;
    }

    /**
     * Produces text such as LayoutFrame(width=100, height=50, pointX=0.0, pointY=0.0, midX=50.0,
     * midY=25.0), with the floats in Java's default float format.
     */
    @Override
    public String toString() {
        return "LayoutFrame(width=" + this.width + ", height=" + this.height + ", pointX=" + this.pointX + ", pointY=" + this.pointY + ", midX=" + this.midX + ", midY=" + this.midY + ")";
    }


}
