/*
 * Contract for a face makeup engine built around a source bitmap given to initialize. It covers
 * face detection, a beauty level, lookup-table and per-part makeup steps, reading back the
 * original or processed image, and release. Per-part parameters arrive as FaceEle elements.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;

public interface MakeupEngine {

    void initialize(Context context, Bitmap bmp, boolean use_for_video);

    void setFaceInfo(Context context, FaceInfo faceInfo);

    void applyBeauty(Context context, int level);

    void applyFirstLut(Context context, Bitmap bmp);

    void applyFacePart(Bitmap bmp, FaceEle ele);

    void applyFacePartWithDst(Bitmap bmp, FaceEle ele, Bitmap dst);

    void applyLastLut(Bitmap bmp, Bitmap dst);

    void applyLastLutInPlace(Bitmap bmp);

    void getOriginal(Bitmap target);

    void getDestination(Bitmap target);

    int detectFaces(Context context, int[] faceArr, int faceCount);

    void release();

    boolean isInitialized();
}
