package com.cydelor.slideplayersdk.param;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;

/**
 * One image for a layer, given by dataType: 1 a file path, 2 a bitmap, 3 raw pixel data, 4 a GL
 * texture; the size, rotation and pixel format describe data and texture.
 */
public class SPImageFrameParam extends SPResParam {
    public int dataType;
    public RectF cropArea;
    public int bgColor;
    public int alphaType;
    public Bitmap imageBitmap;
    public byte[] data;
    public int textureId;
    public int width;
    public int height;
    public int rotate;
    public int pixelFormat;
    public SPFaceInfo faceInfo;
    public SPPoseInfo poseInfo;

    public SPImageFrameParam() {
        resType = 2;
    }
}
