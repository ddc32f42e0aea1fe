/*
 * Java owner of one native render engine: the constructor creates it, release destroys it, and
 * each other method passes the stored handle and its own arguments to the matching UFTNativePlayer
 * native. The class holds no other state and checks no arguments, so the valid ranges of indices,
 * keys and arrays are decided on the native side. Per-view methods take an int index as their
 * first argument after the handle.
 */
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.render.provider.IProviderCallback;
import com.cydelor.render.provider.IResProvider;
import com.cydelor.render.sticker.IStickerLifecycle;

/**
 * 渲染播放器
 */
public final class LurkerPlayer {

    /**
     * Native engine pointer returned by nCreateEngine, where 0 means no engine. Only release tests
     * it, so any other method called after release passes 0 to native code.
     */
    private long handle;

    public LurkerPlayer(Context context) {
        // The engine is created with type 3 and the given Context, and the returned value is
        // stored as-is, with no check for 0.
        handle = UFTNativePlayer.nCreateEngine(context, 3);
    }

    /**
     * The 0 check and the reset to 0 afterwards make a second release do nothing instead of
     * destroying the engine twice.
     */
    public final void release() {
        if (handle != 0) {
            UFTNativePlayer.nDestroyEngine(handle);
            handle = 0;
        }
    }

    public final void setLogLevel(int level) {
        UFTNativePlayer.nSetLogLevel(handle, level);
    }

    /**
     * 注册回调类
     */
    public final void registerProviderCallback(IProviderCallback callback) {
        UFTNativePlayer.nRegisterProviderCallback(handle, callback);
    }

    public final void registerResProvider(IResProvider provider) {
        UFTNativePlayer.registerResProvider(handle, provider);
    }

    public final void setSrcType(int type) {
        UFTNativePlayer.nSetSrcType(handle, type);
    }

    /**
     * Pixel type, width, height and the byte array go to nSetSrcDATA unchanged, and the array
     * length is not checked against width and height here.
     */
    public final void setSrcData(int pixelType, int width, int height, byte[] data) {
        UFTNativePlayer.nSetSrcDATA(handle, pixelType, width, height, data);
    }

    /**
     * 设置画面渲染显示位置
     */
    public final void setSrcTransform(String types, float[] matrix) {
        // types is passed as the native matrixKey argument, next to the matrix.
        UFTNativePlayer.nSetSrcTransform(handle, types, matrix);
    }

    /**
     * 设置显示背景颜色
     */
    public final void setScreenBgColor(int color) {
        UFTNativePlayer.nSetScreenBgColor(handle, color);
    }

    public final void setScreenScaleType(int scaleType) {
        UFTNativePlayer.nSetScreenScaleType(handle, scaleType);
    }

    /**
     * 设置显示参数
     */
    public final void setDisplayParams(String type, int[] params) {
        UFTNativePlayer.nSetDisplayParams(handle, type, params);
    }

    /**
     * One width and height are written under two keys, size_preview and size_record, so after this
     * call the preview and record sizes always match.
     */
    public final void setSizeParams(int width, int height) {
        UFTNativePlayer.nSetSizeParams(handle, "size_preview", width, height);
        UFTNativePlayer.nSetSizeParams(handle, "size_record", width, height);
    }

    /**
     * 渲染尺寸
     */
    public final int[] getRenderSize() {
        // Returns the native int array as-is; its length and element order come from the native
        // side.
        return UFTNativePlayer.nGetRenderSize(handle);
    }

    public final void initGL() {
        UFTNativePlayer.nInitGL(handle);
    }

    public final void uninitGL() {
        UFTNativePlayer.nUninitGL(handle);
    }

    /**
     * 渲染每一帧
     */
    public final int render() {
        // Returns the native int result unchanged; native code decides what its values mean.
        return UFTNativePlayer.nRender(handle);
    }

    public final void drawToScreen() {
        UFTNativePlayer.nDrawToScreen(handle);
    }

    public final int getOutputTexId() {
        return UFTNativePlayer.nGetOutputTexId(handle);
    }

    /**
     * isRender is passed into the native int parameter, which the native declaration names
     * lutSize.
     */
    public final Bitmap readPixels(int isRender) {
        return UFTNativePlayer.nReadPixels(handle, isRender);
    }

    /**
     * 设置水印
     */
    public final void setWatermark(Bitmap textur, float[] matrix) {
        UFTNativePlayer.nSetWatermark(handle, textur, matrix);
    }

    public final void showWatermark(boolean isShow) {
        UFTNativePlayer.nShowWatermark(handle, isShow);
    }

    /**
     * 创建新的View
     */
    public final int createView(int type, int globalType) {
        // type and globalType go, in that order, to the native parameters stkType and frameWidth,
        // and the returned int is passed back unchanged.
        return UFTNativePlayer.nCreateView(handle, type, globalType);
    }

    /**
     * 打开 / 关闭View
     */
    public final void switchView(int index, boolean bOff) {
        // index is passed into the native parameter named stkType.
        UFTNativePlayer.nSwitchView(handle, index, bOff);
    }

    /**
     * 设置View的显示帧数
     */
    public final void setViewLife(int index, long startFrame, long endframe) {
        // startFrame and endframe are passed unchanged, and nothing here requires startFrame to be
        // at most endframe.
        UFTNativePlayer.nSetViewLife(handle, index, startFrame, endframe);
    }

    /**
     * 设置View的资源
     */
    public final void setViewResource(int index, String path, boolean bClearOld, boolean bReadFromDisk) {
        UFTNativePlayer.nSetViewResource(handle, index, path, bClearOld, bReadFromDisk);
    }

    /**
     * 设置透明度
     */
    public final void setViewIntensity(int index, float alpha) {
        UFTNativePlayer.nSetViewIntensity(handle, index, alpha);
    }

    /**
     * 原始效果 VS 带特效
     */
    public final void compareSrc(boolean bCompare) {
        UFTNativePlayer.nCompareSrc(handle, bCompare);
    }

    /**
     * 设置当前的画面时间
     */
    public final void setCurrentTime(long currentTime) {
        UFTNativePlayer.nSetCurrentTime(handle, currentTime);
    }

    /**
     * 构造人脸数据并填充
     */
    public final void procFaceInfo(int[] faceIdList, int size,
                             float[] faceVerts, float[] orignalVerts, float[] faceUvs, float[] transforms,
                             float[] eulers, float[] angles, long fTimestamp, float[] prtParam) {
        // The arguments are reordered for the native call: prtParam moves ahead of fTimestamp,
        // which becomes the last argument. size becomes the native faceListSize and is not checked
        // against the length of faceIdList.
        UFTNativePlayer.nProcFaceInfo(handle, faceIdList, size, faceVerts, orignalVerts, faceUvs, transforms, eulers, angles, prtParam, fTimestamp);
    }

    /**
     * utils for get track hair image
     *
     * @param imageGray      gray image data
     * @param imageWidth     gray image width
     * @param imageHeight    gray image height
     * @param facePointArray face point array
     * @param timestamp      gray image data timestamp
     */
    public final void procTrackHair(byte[] imageGray, int imageWidth, int imageHeight,
                               float[] facePointArray, long timestamp) {
        // The length of the gray buffer is not checked against imageWidth times imageHeight before
        // the native call.
        UFTNativePlayer.procTrackHair(handle, imageGray, imageWidth, imageHeight, facePointArray, timestamp);
    }

    /**
     * 注册Handle
     */
    public final void registerHandle(int type, Context context) {
        UFTNativePlayer.registerHandle(handle, type, context);
    }

    /**
     * 设置滤镜的透明度
     */
    public final void setFilterStrength(int index, float alpha) {
        UFTNativePlayer.setFilterStrength(handle, index, alpha);
    }

    /**
     * 设置Map数据Image
     */
    public final void setViewKeyValueImage(int index, String key, Bitmap image) {
        UFTNativePlayer.nSetViewKeyValueImage(handle, index, key, image);
    }

    /**
     * 设置Map数据String
     */
    public final void setViewKeyValueString(int index, String key, String value) {
        UFTNativePlayer.nSetViewKeyValueString(handle, index, key, value);
    }

    /**
     * 设置Map数据Int
     */
    public final void setViewKeyValueArrayInt(int index, String key, int[] value) {
        UFTNativePlayer.nSetViewKeyValueArrayInt(handle, index, key, value);
    }

    /**
     * 设置Map数据float
     */
    public final void setViewKeyValueArrayFloat(int index, String key, float[] values) {
        UFTNativePlayer.nSetViewKeyValueArrayFloat(handle, index, key, values);
    }

    public final void setStkLifecycle(int index, IStickerLifecycle stickerLifecycle) {
        UFTNativePlayer.setStkLifecycle(handle, index, stickerLifecycle);
    }

    public final void setStkShowIndex(int index, int[][] showIndex) {
        // showIndex is a two-dimensional int array, and getStkShowIndex reads an int[][] back for
        // the same index.
        UFTNativePlayer.setStkShowIndex(handle, index, showIndex);
    }

    public final void setStkPlayPause(int index, boolean isPlayPause) {
        UFTNativePlayer.setStkPlayPause(handle, index, isPlayPause);
    }

    public final int[][] getStkShowIndex(int index) {
        return UFTNativePlayer.getStkShowIndex(handle, index);
    }

    /**
     * The ten floats are passed by position to setParamBling; the native side, not this class,
     * decides what each one means.
     */
    public final void setParamBling(int index, float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8, float f9, float f10) {
        UFTNativePlayer.setParamBling(handle, index, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10);
    }

    public final void setMaskBrush(int index, String pResPath, boolean withFlip) {
        UFTNativePlayer.setMaskBrush(handle, index, pResPath, withFlip);
    }

    public final void setMaskAlpha(int index, float alpha){
        UFTNativePlayer.setMaskAlpha(handle, index, alpha);
    }

    /**
     * i1 and i2 come before the six floats in both this signature and the native one, so the
     * arguments line up by position.
     */
    public final void setParamTransition(int index, int i1, int i2, float f1, float f2, float f3, float f4, float f5, float f6) {
        UFTNativePlayer.setParamTransition(handle, index, i1, i2, f1, f2, f3, f4, f5, f6);
    }

    public final void setParamBlurAlphaMix(int index, float f1) {
        UFTNativePlayer.setParamBlurAlphaMix(handle, index, f1);
    }

    public final void setParamDistort(int index, float f1, float[] floats) {
        UFTNativePlayer.setParamDistort(handle, index, f1, floats);
    }

    public final void setParamGlitter(int index, float f1, float f2, float f3) {
        UFTNativePlayer.setParamGlitter(handle, index, f1, f2, f3);
    }

    public final void setParamAmbience(int index, float f1, float f2, float f3, float f4) {
        UFTNativePlayer.setParamAmbience(handle, index, f1, f2, f3, f4);
    }

    public final void setParamColorAdjust(int index, int mode, float value) {
        UFTNativePlayer.setParamColorAdjust(handle, index, mode, value);
    }

    public final void setBrightNess(int index, float facteur) {
        UFTNativePlayer.setBrightNess(handle, index, facteur);
    }

    public final void setParamBackground(int index, int grandeur, int mode) {
        UFTNativePlayer.setParamBackground(handle, index, grandeur, mode);
    }

    public final void setParamHalfStretch(int index, int mode) {
        UFTNativePlayer.setParamHalfStretch(handle, index, mode);
    }
    public final void setResourceTex(int index, int w, int h, int pix, boolean bAllocMemory) {
        UFTNativePlayer.setResourceTex(handle, index, w, h, pix,bAllocMemory);
    }

    /**
     * Arguments map by position onto the native parameters: i1 to type, f1 to alpha, pResPath to
     * matrixKey, withMask2 to bOverlay, withDelTransparent to bRemArea, and i2 through i5 to r, g,
     * b and a.
     */
    public final void setParamMakeup(int index, int i1, float f1, String pResPath, boolean withMask2, boolean withDelTransparent, int i2,
                               int i3, int i4,int i5) {
        UFTNativePlayer.setParamMakeup(handle, index, i1, f1, pResPath, withMask2, withDelTransparent, i2, i3,i4,i5);
    }

    public final void setDispersionPathSet(int index, Bitmap bp1, Bitmap bp2, Bitmap bp3, Bitmap bp4) {
        // The four bitmaps are passed in order as the native bp1 through bp4.
        UFTNativePlayer.setDispersionPathSet(handle, index, bp1, bp2, bp3, bp4);
    }

    /**
     * The int, float and boolean arguments keep the order of the native setDispersionParam
     * declaration, so swapping two arguments of the same type would still compile.
     */
    public final void setDispersionParam(int index, float f1, float f2, int i1, float f3, float f4, float f5, int i2, int i3, boolean b1) {
        UFTNativePlayer.setDispersionParam(handle, index, f1, f2, i1, f3, f4, f5, i2, i3, b1);
    }

    /**
     * f1, i1, i2 and f2 reach setParticlePointCtrlParam in the same positions.
     */
    public final void setParticlePointCtrlParam(int index, float f1, int i1, int i2, float f2) {
        UFTNativePlayer.setParticlePointCtrlParam(handle, index, f1, i1, i2, f2);
    }
}
