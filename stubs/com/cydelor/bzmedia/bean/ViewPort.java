package com.cydelor.bzmedia.bean;

/**
 * Stand-in for the BZMedia SDK's view port bean: the drawn area's left, top, right and bottom.
 */
public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;

    public ViewPort(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
