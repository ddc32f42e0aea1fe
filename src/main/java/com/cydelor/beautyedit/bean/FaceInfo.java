package com.cydelor.beautyedit.bean;

import android.graphics.Rect;

/**
 * One face in image pixels: the face box and the boxes of both eyes and the mouth.
 */
public class FaceInfo {
    public Rect face = new Rect();
    public Rect eye1 = new Rect();
    public Rect eye2 = new Rect();
    public Rect mouth = new Rect();
}
