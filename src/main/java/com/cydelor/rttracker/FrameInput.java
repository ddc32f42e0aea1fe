/*
 * Plain holder for one camera frame and its orientation, passed to both trackers.
 */
package com.cydelor.rttracker;

import android.graphics.Rect;

public final class FrameInput {
    public byte[] data;
    public int detectRotate;
    public Rect faceRect;
    public int height;
    public int imageRotate;
    public boolean mirror;
    public int width;
}
