/*
 * Implements MakeupEngine by delegating to native code through a long handle that init0 returns.
 * The handle is 0 before initialize and after release. While it is 0, most methods return early,
 * and detectFaces returns -1. getOriginal and getDestination call native code without checking it.
 * The native libraries load once, when the class is initialized, before any native method can run.
 */
package com.cydelor.advanceditor.editbase.engine;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.beautyedit.bean.FaceInfo;

public class RtFacialOutlineMakeupEngine  implements MakeupEngine {

    /**
     * Native engine handle. 0 means not yet initialized or already released, which is what
     * isInitialized reports.
     */
    private long nativeHandle = 0L;

    @Override
    public void initialize(Context context, Bitmap bmp, boolean was_face_detect_use_video) {
        // The boolean video flag goes to native code as 1 or 0.
        nativeHandle = init0(context, bmp, was_face_detect_use_video ? 1 : 0);
    }

    @Override
    public boolean isInitialized() {
        return nativeHandle != 0L;
    }

    @Override
    public int detectFaces(Context context, int[] faces, int format) {
        if (nativeHandle == 0L) {
            return -1;
        }

        return detectFace(nativeHandle, faces);
    }

    @Override
    public void release() {
        if (nativeHandle == 0L) {
            return;
        }

        unInit(nativeHandle);
        // Setting the handle back to 0 turns a second release, and every guarded call after it,
        // into a no-op.
        nativeHandle = 0L;
    }

    @Override
    public void applyBeauty(Context context, int level) {
        if (nativeHandle == 0L) {
            return;
        }

        faceBeauty(context, nativeHandle, level);
    }

    @Override
    public void applyFirstLut(Context context, Bitmap mask_bmp) {
        if (nativeHandle == 0L) {
            return;
        }

        makeupFirstLut(context, nativeHandle, mask_bmp);
    }

    @Override
    public void applyFacePart(Bitmap part_bmp, FaceEle faceData) {
        if (nativeHandle == 0L) {
            return;
        }

        makeupFacePart(nativeHandle, part_bmp, faceData);
    }

    @Override
    public void applyFacePartWithDst(Bitmap part_bmp, FaceEle faceData, Bitmap dst) {
        if (nativeHandle == 0L) {
            return;
        }

        makeupFacePartWithDst(nativeHandle, part_bmp, faceData, dst);
    }

    @Override
    public void applyLastLut(Bitmap face_bmp, Bitmap dst) {
        if (nativeHandle == 0L) {
            return;
        }

        makeupLastLut(nativeHandle, face_bmp, dst);
    }

    @Override
    public void applyLastLutInPlace(Bitmap face_bmp) {
        if (nativeHandle == 0L) {
            return;
        }

        makeupLastLutWithOutDst(nativeHandle, face_bmp);
    }

    /**
     * Does nothing here; this engine works from faces found by its own detectFaces call.
     */
    @Override
    public void setFaceInfo(Context context, FaceInfo faceInfo) {
    }

    @Override
    public void getOriginal(Bitmap target) {
        getOri(nativeHandle, target);
    }

    @Override
    public void getDestination(Bitmap face_bmp) {
        getDst(nativeHandle, face_bmp);
    }


    /**
     * Public and static, and it takes no handle, so it can be called without an initialized
     * engine.
     */
    public static native void restorepng(Bitmap pixels);
    private static native void getDst(long nativeHandle, Bitmap pixels);

    private static native void getOri(long nativeHandle, Bitmap pixels);

    private static native void faceBeauty(Context context, long nativeHandle, int level);

    private static native long init0(Context context, Bitmap bmp, final int was_face_detect_use_video);

    private static native int detectFace(long handle, int[] face_status);

    private static native int unInit(long handle);

    private static native void makeupFirstLut(Context context, long handle, Bitmap mask_bmp);

    private static native void makeupFacePart(long handle, Bitmap part_bmp, FaceEle faceData);

    private static native void makeupFacePartWithDst(long handle, Bitmap part_bmp, FaceEle faceData, Bitmap dst);

    private static native void makeupLastLut(long handle, Bitmap face_bmp, Bitmap dst);

    private static native void makeupLastLutWithOutDst(long handle, Bitmap face_bmp);

    static {
        // Loaded in this order when the class is first initialized. If any library is missing,
        // UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("facebeautify_4");
        System.loadLibrary("RtFacialOutline");
        System.loadLibrary("c++_shared");
        System.loadLibrary("rtFacialOutline_makeup");
    }
}
