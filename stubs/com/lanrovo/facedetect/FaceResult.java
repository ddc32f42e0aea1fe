/*
 * Stand-in for the face-detection engine's result: the number of faces found and their boxes,
 * in the pixels of the bitmap that was searched.
 */
package com.lanrovo.facedetect;

import android.graphics.Rect;

public class FaceResult {
    public final int faceCount;
    public final Rect[] faceRects;

    public FaceResult(int faceCount, Rect[] faceRects) {
        this.faceCount = faceCount;
        this.faceRects = faceRects;
    }

}
