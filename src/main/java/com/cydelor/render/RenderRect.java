/*
 * Plain mutable rectangle of left, top, width and height that converts to and from a four-int
 * array in that same order, and counts as valid only when width and height are both positive.
 */
package com.cydelor.render;

public class RenderRect {
    public int left;
    public int top;
    public int width;
    public int height;

    public RenderRect() {
    }

    public RenderRect(int[] array) {
        // A shorter array leaves all four fields at zero, which isValid rejects.
        if (array.length >= 4) {
            left = array[0];
            top = array[1];
            width = array[2];
            height = array[3];
        }
    }

    public RenderRect(int l, int t, int w, int h) {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    public void copyFrom(RenderRect src) {
        left = src.left;
        top = src.top;
        width = src.width;
        height = src.height;
    }

    public boolean isValid() {
        return width > 0 && height > 0;
    }

    public int[] toArray() {
        return new int[]{left, top, width, height};
    }

}
