/*
 * Stand-in for the facial-outline makeup engine, the native fallback engine of the makeup panels
 * (not rebuilt). It keeps the picture it is initialised with and finds no face in it; makeup steps
 * leave the pixels as they are, so the original and the destination are both that picture.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cydelor.beautyedit.bean.FaceInfo;

public class FacialOutlineMakeupEngine implements MakeupEngine {
    private Bitmap source;

    @Override
    public void initialize(Context context, Bitmap bmp, boolean use_for_video) {
        source = bmp;
    }

    @Override
    public void setFaceInfo(Context context, FaceInfo faceInfo) {
    }

    @Override
    public void applyBeauty(Context context, int level) {
    }

    @Override
    public void applyFirstLut(Context context, Bitmap bmp) {
    }

    @Override
    public void applyFacePart(Bitmap bmp, FaceEle ele) {
    }

    @Override
    public void applyFacePartWithDst(Bitmap bmp, FaceEle ele, Bitmap dst) {
    }

    @Override
    public void applyLastLut(Bitmap bmp, Bitmap dst) {
    }

    @Override
    public void applyLastLutInPlace(Bitmap bmp) {
    }

    @Override
    public void getOriginal(Bitmap target) {
        copyTo(target);
    }

    @Override
    public void getDestination(Bitmap target) {
        copyTo(target);
    }

    private void copyTo(Bitmap target) {
        if (source != null && target != null && target.isMutable()) {
            new Canvas(target).drawBitmap(source, null,
                    new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight()), null);
        }
    }

    @Override
    public int detectFaces(Context context, int[] faceArr, int faceCount) {
        return source == null ? -1 : 0;
    }

    @Override
    public void release() {
        source = null;
    }

    @Override
    public boolean isInitialized() {
        return source != null;
    }
}
