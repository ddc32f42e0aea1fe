/*
 * Wraps a native makeup engine whose handle is created from a bitmap. The flow is: construct,
 * optionally detect a face, set levels singly or as a style, render with applyEffect, then
 * release. Face geometry cannot be supplied, since setFaceInfo only logs and attachFace is empty.
 * detectFaceRect runs without checking the handle, while the other operations use
 * CommonUtil.Assert. No native library is loaded in this class.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;
import com.cydelor.mediabridgelib.util.CommonUtil;

public class RtFaceDecorator {
    private long nativePtr = 0;
    private int width = 0;
    private int height = 0;
    private Context context = null;

    public RtFaceDecorator(Bitmap bitmap) {
        // Logs the source bitmap before the native handle is made.
        Log.d("RtFaceDecorator", "Track done for " + bitmap);
        nativePtr = init(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        context = EditConfig.getInstance().context;
    }

    public void release() {
        // Zeroing after unInit makes a repeated release, or the later finalize, do nothing.
        if (nativePtr != 0) {
            unInit(nativePtr);
            nativePtr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public Rect detectFaceRect() {
        Rect rect = new Rect();
        // The face count is logged; the rect is filled in place, and null is returned when no face
        // is found.
        int num = detectFace(context, nativePtr, rect);
        Log.d("RtFaceDecorator", "Detect face done. count=" + num);
        return num > 0 ? rect : null;
    }

    public void setImage(Bitmap bitmap) {
        CommonUtil.Assert(nativePtr != 0);
        Log.d("RtFaceDecorator", "Track done for " + bitmap + ", recycled=" + bitmap.isRecycled());
        updateImage(nativePtr, bitmap);
    }

    public void setFaceInfo(FaceInfo face) {
        // The face info is ignored and only logged.
        Log.d("RtFaceDecorator", "setFace. do nothing!");
    }

    public static void attachFace(Bitmap bitmap, FaceInfo face) {

    }

    public void setFeature(FeatureInfo feature) {
        CommonUtil.Assert(nativePtr != 0);
        resetLevels();
        setLevel(nativePtr, feature.mode, feature.intensity);
    }

    public void resetLevels() {
        CommonUtil.Assert(nativePtr != 0);
        // Modes 0 through 12 are zeroed so the next settings start from nothing.
        for (int ii = 0; ii < 13; ++ii) {
            setLevel(nativePtr, ii, 0);
        }
    }

    public void setStyle(StyleInfo style) {
        CommonUtil.Assert(nativePtr != 0);
        resetLevels();
        // After the reset, a later entry for the same mode overrides an earlier one.
        for (FeatureInfo feature : style.mFeaturelist) {
            setLevel(nativePtr, feature.mode, feature.intensity);
        }
    }

    public void applyEffect(Bitmap bitmap) {
        CommonUtil.Assert(nativePtr != 0);
        makeEffect(context, nativePtr, bitmap);
    }

    native
    private static long init(Bitmap bitmap);

    native
    private static void unInit(long nativePtr);

    native
    private static int detectFace(Context context, long nativePtr, Rect rectFace);

    native
    private static void updateImage(long nativePtr, Bitmap bitmap);

    native
    private static void setLevel(long nativePtr, int mode, int intensity);

    native
    private static void makeEffect(Context context, long nativePtr, Bitmap bitmap);
}
