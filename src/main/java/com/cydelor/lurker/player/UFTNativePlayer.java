/*
 * Package-private JNI declarations for the render engine that LurkerPlayer wraps, plus a static
 * block that loads the native libraries once, when the class is first initialized. nCreateEngine
 * returns a long engine pointer, and each other native takes such a pointer as its first argument.
 * Some parameter names here differ from the LurkerPlayer arguments they receive, so match
 * arguments by position.
 */
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

/**
 * jni接口类
 */
class UFTNativePlayer {
    /**
     * LurkerPlayer treats a returned 0 as no engine when it decides whether release should call
     * nDestroyEngine.
     */
    static native long nCreateEngine(Context context, int type);

    static native void nRegisterProviderCallback(long ptr,
                                                 IProviderCallback callback);

    /**
     * After this call LurkerPlayer sets its stored pointer to 0.
     */
    static native void nDestroyEngine(long ptr);

    static native void nSetLogLevel(long ptr, int level);

    static native int[] nGetRenderSize(long ptr);

    static native void nInitGL(long ptr);

    static native int nRender(long ptr);

    static native void nUninitGL(long ptr);

    static native void nSetSrcDATA(long ptr, int pixelType, int width, int height, byte[] pData);

    static native void nSetSrcTransform(long ptr, String matrixKey,
                                        float[] matrix);

    static native void nSetSrcType(long ptr, int type);

    static native void nSetScreenBgColor(long ptr, int color);

    static native void nSetScreenScaleType(long ptr, int scaleType);

    static native void nSetDisplayParams(long ptr, String keyStr, int[] paramArray);

    /**
     * LurkerPlayer calls this with the keys size_preview and size_record.
     */
    static native void nSetSizeParams(long ptr, String keyStr, int width, int height);

    static native void nDrawToScreen(long ptr);

    static native int nGetOutputTexId(long ptr);

    /**
     * lutSize receives the isRender argument of LurkerPlayer.readPixels unchanged.
     */
    static native Bitmap nReadPixels(long ptr, int lutSize);

    static native void nSetWatermark(long ptr, Bitmap bitmap, float[] matrix);

    static native void nShowWatermark(long ptr, boolean isShow);

    /**
     * stkType and frameWidth receive the type and globalType arguments of LurkerPlayer.createView.
     */
    static native int nCreateView(long ptr, int stkType, int frameWidth);

    /**
     * stkType receives the index argument of LurkerPlayer.switchView.
     */
    static native void nSwitchView(long ptr, int stkType, boolean bOff);

    static native void nSetViewLife(long ptr, int stkType, long startFrame, long endFrame);

    /**
     * viewIndex receives the index argument of LurkerPlayer.setViewResource, and pResPath receives
     * its resource path.
     */
    static native void nSetViewResource(long ptr, int viewIndex, String pResPath, boolean bClearOld, boolean bReadFromDisk);

    static native void nSetViewIntensity(long ptr, int stk, float alpha);

    static native void nCompareSrc(long ptr, boolean isCompare);

    static native void nSetCurrentTime(long ptr, long currentTime);

    /**
     * prtParam comes before fTimestamp here, while LurkerPlayer.procFaceInfo takes them in the
     * opposite order and swaps them when it calls this.
     */
    static native void nProcFaceInfo(long ptr, int[] faceIdList, int faceListSize,
                                     float[] faceVerts, float[] orignalVerts, float[] faceUvs,
                                     float[] transforms, float[] eulers, float[] angles,
                                     float[] prtParam, long fTimestamp);

    static native void procTrackHair(long ptr, byte[] grayData,
                                     int w, int h, float[] facePoints, long fTimeStamp);

    /**
     * matrixKey receives a resource path, and r, g, b and a receive the last four ints of
     * LurkerPlayer.setParamMakeup.
     */
    static native void setParamMakeup(long ptr, int stkIdx, int type, float alpha,
                                      String matrixKey, boolean bOverlay, boolean bRemArea,
                                      int r, int g, int b, int a);

    static native void setDispersionParam(long ptr, int stkIdx, float f1, float f2, int i1, float f3,
                                          float f4, float f5, int i2, int i3, boolean b1);

    static native void setDispersionPathSet(long ptr, int stkIdx, Bitmap bp1,
                                            Bitmap bp2, Bitmap bp3, Bitmap bp4);

    static native void setParticlePointCtrlParam(long ptr, int stkIdx, float f1, int i1,
                                                  int i2, float f2);

    static native void registerHandle(long ptr, int type, Context context);

    static native void setFilterStrength(long ptr, int stkIdx, float alpha);

    static native void registerResProvider(long ptr, IResProvider provider);

    static native void nSetViewKeyValueImage(long ptr, int stkIdx, String key, Bitmap image);

    static native void nSetViewKeyValueString(long ptr, int stkIdx, String key, String value);

    static native void nSetViewKeyValueArrayInt(long ptr, int stkIdx, String key, int[] values);

    static native void nSetViewKeyValueArrayFloat(long ptr, int stkIdx, String key, float[] values);

    static native void setStkLifecycle(long ptr, int stkIdx, IStickerLifecycle lifecycle);

    static native void setStkShowIndex(long ptr, int stkIdx, int[][] pShowIndex);

    static native void setStkPlayPause(long ptr, int stkIdx, boolean pause);

    /**
     * Counterpart to setStkShowIndex that returns an int[][] for the given view index.
     */
    static native int[][] getStkShowIndex(long ptr, int stkIdx);

    static native void setParamBling(long ptr, int stkIdx, float f1, float f2, float f3,
                                     float f4, float f5, float f6, float f7, float f8, float f9, float f10);

    static native void setMaskBrush(long ptr, int stkIdx, String pResPath, boolean withFlip);

    static native void setMaskAlpha(long ptr, int stkIdx, float alpha);

    static native void setParamTransition(long ptr, int stkIdx, int i1, int i2, float f1, float f2, float f3,
                                           float f4, float f5, float f6);

    static native void setParamBlurAlphaMix(long ptr, int stkIdx, float f1);

    static native void setParamDistort(long ptr, int stkIdx, float f1, float[] floats);

    static native void setParamGlitter(long ptr, int stkIdx, float f1, float f2, float f3);

    static native void setParamAmbience(long ptr, int stkIdx, float f1, float f2, float f3, float f4);

    static native void setParamColorAdjust(long ptr, int stkIdx, int mode, float value);

    static native void setBrightNess(long ptr, int stkIdx, float facteur);

    static native void setParamBackground(long ptr, int stkIdx, int grandeur, int mode);

    static native void setParamHalfStretch(long ptr, int stkIdx, int mode);
    static native void setResourceTex(long ptr, int stkIdx, int w, int h, int pix,boolean
                                      bAllocMemory);


    /**
     * Only Exception and its subclasses are caught and printed here. UnsatisfiedLinkError, which
     * System.loadLibrary throws when a library cannot be found or linked, is an Error, so it
     * propagates and fails initialization of this class.
     */
    static void loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Libraries load in the listed order when the class initializes, before any native
        // declared here can be called. MaskTool also loads ImageToolbox, and System.loadLibrary
        // ignores later loads of the same name within a class loader.
        loadLibrary("z");
        loadLibrary("beautytune1");
        loadLibrary("glbeauty");
        loadLibrary("Halloween");
        loadLibrary("glfaceaging");
        loadLibrary("ImageToolbox");
        loadLibrary("TrackingKit");
        loadLibrary("Lurker");
    }
}
