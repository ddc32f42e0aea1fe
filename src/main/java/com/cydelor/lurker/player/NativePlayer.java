/*
 * Wraps one native rendering engine behind Java methods. The static initializer loads the native
 * libraries when the class is first initialized, and the constructor calls createEngine and keeps
 * the long handle it returns. Every other public method except destroy passes that handle, along
 * with its own arguments, to a private static native method and returns the native result where
 * there is one. destroy releases the engine and zeroes the handle. Callbacks, decode providers,
 * bitmaps and arrays pass straight through to the native side, so their use and lifetime there are
 * set by native code.
 */
package com.cydelor.lurker.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.render.detect.NativeFaceInfo;
import com.cydelor.render.groupScene.NativeGroupSceneCallback;
import com.cydelor.render.overlay.NativeVideoOverlayCallback;
import com.cydelor.render.overlay.VideoDecodeProvider;
import com.lanrovo.renderlite.param.ParamCtrl;
import com.cydelor.render.sticker.NativeStkCallback;

public class NativePlayer {
    /**
     * Opaque engine handle from createEngine. It is zero after destroy, and every wrapper passes
     * it to native code as it stands.
     */
    private long nativeEngine;

    static {
        loadLibrary("z");
        loadLibrary("bzlibpng");
        loadLibrary("beautytune1");
        loadLibrary("glbeauty");
        loadLibrary("Halloween");
        loadLibrary("glfaceaging");
        loadLibrary("Lurker");
    }

    /**
     * Only Exception is caught. A library that cannot be found makes System.loadLibrary throw
     * UnsatisfiedLinkError, which is an Error, so it leaves this method and fails class
     * initialization.
     */
    private static void loadLibrary(String libname) {
        try {
            System.loadLibrary(libname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The engine handle is created here and belongs to this instance until destroy is called.
     */
    public NativePlayer(Context context, boolean flag, int quality) {
        this.nativeEngine = createEngine(context, flag, quality);
    }

    /**
     * The zero check together with zeroing the field means a second destroy call does nothing, so
     * the engine is released at most once through this method.
     */
    public void destroy() {
        if (this.nativeEngine != 0) {
            destroyEngine(this.nativeEngine);
            this.nativeEngine = 0;
        }
    }

    /**
     * Static natives take the engine handle explicitly instead of reading the field, so each
     * public wrapper has to pass this.nativeEngine itself.
     */
    private static native long createEngine(Context context, boolean flag, int quality);

    private static native void destroyEngine(long engine);

    public void setLogLevel2(int level) {
        setLogLevel(this.nativeEngine, level);
    }

    private static native void setLogLevel(long engine, int level);

    public void setStkCallback2(int index, NativeStkCallback callback) {
        setStkCallback(this.nativeEngine, index, callback);
    }

    private static native void setStkCallback(long engine, int index, NativeStkCallback callback);

    public void setStkPlayPause2(int index, boolean playPause) {
        setStkPlayPause(this.nativeEngine, index, playPause);
    }

    private static native void setStkPlayPause(long engine, int index, boolean playPause);

    public void registerHandle2(int index, Context context, String set, boolean resourceCopied) {
        registerHandle(this.nativeEngine, index, context, set, resourceCopied);
    }

    private static native void registerHandle(long engine, int index, Context context, String set, boolean resourceCopied);

    public void setResourceTex2(int index, int resourceId, int width, int height, boolean resourceCopied) {
        setResourceTex(this.nativeEngine, index, resourceId, width, height, resourceCopied);
    }

    private static native void setResourceTex(long engine, int index, int resourceId, int width, int height, boolean resourceCopied);

    public void setToolStep2(int index, boolean playPause) {
        setToolStep(this.nativeEngine, index, playPause);
    }

    private static native void setToolStep(long engine, int index, boolean playPause);

    public void switchTool2(int index, boolean enable) {
        switchTool(this.nativeEngine, index, enable);
    }

    private static native void switchTool(long engine, int index, boolean enable);

    /**
     * The public name differs from the native one it calls, setResource. Native methods bind by
     * their exact name and signature, so only the public name can be renamed freely.
     */
    public void setResourceParam(int index, String type, boolean enableStkVolume, boolean generateMips) {
        setResource(this.nativeEngine, index, type, enableStkVolume, generateMips);
    }

    private static native void setResource(long engine, int index, String type, boolean enableStkVolume, boolean generateMips);

    /**
     * Forwards to setResource2, which takes one more String than setResource, passed as type2 in
     * the second position.
     */
    public void setResource22(int index, String type, String type2, boolean enableStkVolume, boolean generateMips) {
        setResource2(this.nativeEngine, index, type, type2, enableStkVolume, generateMips);
    }

    private static native void setResource2(long engine, int index, String type, String type2, boolean enableStkVolume, boolean generateMips);

    public void compareSrc2(boolean isFirst) {
        compareSrc(this.nativeEngine, isFirst);
    }

    private static native void compareSrc(long engine, boolean isFirst);

    public void setCacheDisabled2(boolean disabled) {
        setCacheDisabled(this.nativeEngine, disabled);
    }

    private static native void setCacheDisabled(long engine, boolean disabled);

    /**
     * Returns the native int unchanged.
     */
    public int useTool2(int index) {
        return useTool(this.nativeEngine, index);
    }

    private static native int useTool(long engine, int index);

    /**
     * Forwards to gl_uninit. The pairing with initGl and the thread either must run on are set by
     * native code.
     */
    public void uninitGl() {
        gl_uninit(this.nativeEngine);
    }

    private static native void gl_uninit(long engine);

    public void setContentSize2(int width, int height) {
        setContentSize(this.nativeEngine, width, height);
    }

    private static native void setContentSize(long engine, int width, int height);

    public void initGl() {
        gl_init(this.nativeEngine);
    }

    private static native void gl_init(long engine);

    /**
     * The native method is spelled setCaptureFilpX. Its binding depends on that exact spelling, so
     * only this public name can be corrected without changing the native side.
     */
    public void setCaptureFlipX(boolean bCaptureFlipX) {
        setCaptureFilpX(this.nativeEngine, bCaptureFlipX);
    }

    private static native void setCaptureFilpX(long engine, boolean bCaptureFlipX);

    /**
     * The arguments go in the order left, right, top, bottom, not left, top, right, bottom.
     * Callers must keep that order.
     */
    public void setSurfaceROI2(int left, int right, int top, int bottom) {
        setSurfaceROI(this.nativeEngine, left, right, top, bottom);
    }

    private static native void setSurfaceROI(long engine, int left, int right, int top, int bottom);

    /**
     * Returns the native int from gl_drawContent unchanged.
     */
    public int drawContent() {
        return gl_drawContent(this.nativeEngine);
    }

    private static native int gl_drawContent(long engine);

    public void preProcess() {
        gl_preProcess(this.nativeEngine);
    }

    private static native void gl_preProcess(long engine);

    public void drawToScreen() {
        gl_drawToScreen(this.nativeEngine);
    }

    private static native void gl_drawToScreen(long engine);

    public void setRenderScaleType2(int screentype) {
        setRenderScaleType(this.nativeEngine, screentype);
    }

    private static native void setRenderScaleType(long engine, int screentype);

    public void setScreenBgColor2(int color) {
        setScreenBgColor(this.nativeEngine, color);
    }

    private static native void setScreenBgColor(long engine, int color);

    /**
     * The same NativeFaceInfo object goes to native code, which reads from it here.
     * getNormalizedFaceInfo2 passes a caller-supplied object for native code to use in the other
     * direction.
     */
    public void setNormalizedFaceInfo2(NativeFaceInfo faceInfo) {
        setNormalizedFaceInfo(this.nativeEngine, faceInfo);
    }

    private static native void setNormalizedFaceInfo(long engine, NativeFaceInfo faceInfo);

    public void getNormalizedFaceInfo2(NativeFaceInfo normalizedFaceInfo) {
        getNormalizedFaceInfo(this.nativeEngine, normalizedFaceInfo);
    }

    private static native void getNormalizedFaceInfo(long engine, NativeFaceInfo normalizedFaceInfo);

    /**
     * Returns the native int for the requested type. Other wrappers take an int index or id, which
     * callers may get from this value.
     */
    public int createTool2(int type) {
        return createTool(this.nativeEngine, type);
    }

    private static native int createTool(long engine, int type);

    public void setSrcType2(int srctype) {
        setSrcType(this.nativeEngine, srctype);
    }

    private static native void setSrcType(long engine, int srctype);

    public void setFrameTime2(long time) {
        setFrameTime(this.nativeEngine, time);
    }

    private static native void setFrameTime(long engine, long time);

    public void setSrcImage2(int width, int height, int whichone) {
        setSrcImage(this.nativeEngine, width, height, whichone);
    }

    private static native void setSrcImage(long engine, int width, int height, int whichone);

    public void setCameraParam2(int id, boolean glRecordMode) {
        setCameraParam(this.nativeEngine, id, glRecordMode);
    }

    private static native void setCameraParam(long engine, int id, boolean glRecordMode);

    /**
     * The Java byte array is passed by reference. The native side gets it together with width,
     * height, dstWidth and the stretch flag in that order.
     */
    public void setCameraData2(byte[] data, int width, int height, int dstWidth, boolean stretchMode) {
        setCameraData(this.nativeEngine, data, width, height, dstWidth, stretchMode);
    }

    private static native void setCameraData(long engine, byte[] data, int width, int height, int dstWidth, boolean stretchMode);

    public void setCameraTexture2(int id, boolean stretchMode) {
        setCameraTexture(this.nativeEngine, id, stretchMode);
    }

    private static native void setCameraTexture(long engine, int id, boolean stretchMode);

    public void setCameraSize2(int width, int height) {
        setCameraSize(this.nativeEngine, width, height);
    }

    private static native void setCameraSize(long engine, int width, int height);

    /**
     * The returned Bitmap comes from native code. Whether it is the same object as buffer is
     * decided there, so callers should use the return value.
     */
    public Bitmap readPixels(Bitmap buffer, int whichone, int[] callTimes) {
        return gl_ReadPixels(this.nativeEngine, buffer, whichone, callTimes);
    }

    private static native Bitmap gl_ReadPixels(long engine, Bitmap buffer, int whichone, int[] callTimes);

    /**
     * Unlike readPixels, nothing is returned. The result can only reach the caller through
     * rawBitmap.
     */
    public void readPixelsToBitmap(Bitmap rawBitmap) {
        gl_ReadPixelsToBitmap(this.nativeEngine, rawBitmap);
    }

    private static native void gl_ReadPixelsToBitmap(long engine, Bitmap buffer);

    /**
     * Returns the native int result of writing to path.
     */
    public int readPixelsToFile(String path, Bitmap bmp, int whichone, int[] callTimes) {
        return gl_ReadPixelsToFile(this.nativeEngine, path, bmp, whichone, callTimes);
    }

    private static native int gl_ReadPixelsToFile(long engine, String path, Bitmap bmp, int whichone, int[] callTimes);

    public void setFilterStrength2(int id, float strength) {
        setFilterStrength(this.nativeEngine, id, strength);
    }

    private static native void setFilterStrength(long engine, int id, float strength);

    public void setBrightNess2(int id, float brightness) {
        setBrightNess(this.nativeEngine, id, brightness);
    }

    private static native void setBrightNess(long engine, int id, float brightness);

    public void setParamColorAdjust2(int id, int type, float value) {
        setParamColorAdjust(this.nativeEngine, id, type, value);
    }

    private static native void setParamColorAdjust(long engine, int id, int type, float value);

    /**
     * The two-dimensional array goes across as is. Its shape is read by native code.
     */
    public void setStkShowIndex2(int id, int[][] indexs) {
        setStkShowIndex(this.nativeEngine, id, indexs);
    }

    private static native void setStkShowIndex(long engine, int id, int[][] indexs);

    /**
     * The index is a long here, unlike the int indexes used by most other wrappers.
     */
    public void setOverlayShowIndex2(int id, long index) {
        setOverlayShowIndex(this.nativeEngine, id, index);
    }

    private static native void setOverlayShowIndex(long engine, int id, long index);

    public void setVideoOverlayProvider2(int id, VideoDecodeProvider decodeProvider) {
        setVideoOverlayProvider(this.nativeEngine, id, decodeProvider);
    }

    private static native void setVideoOverlayProvider(long engine, int id, VideoDecodeProvider decodeProvider);

    public void setOverlayCallback2(int id, NativeVideoOverlayCallback callback) {
        setOverlayCallback(this.nativeEngine, id, callback);
    }

    private static native void setOverlayCallback(long engine, int id, NativeVideoOverlayCallback callback);

    public void setGroupSceneCallback2(int id, NativeGroupSceneCallback callback) {
        setGroupSceneCallback(this.nativeEngine, id, callback);
    }

    private static native void setGroupSceneCallback(long engine, int id, NativeGroupSceneCallback callback);

    public void setGroupSceneStrength2(int id, float strength) {
        setGroupSceneStrength(this.nativeEngine, id, strength);
    }

    private static native void setGroupSceneStrength(long engine, int id, float strength);

    /**
     * This public method and the private native share a name and differ only by the leading long
     * handle, so Java overload resolution picks the native version from this call.
     */
    public void setFilterParamBmp(int id, String param, Bitmap bmp) {
        setFilterParamBmp(this.nativeEngine, id, param, bmp);
    }

    private static native void setFilterParamBmp(long engine, int id, String param, Bitmap bmp);

    /**
     * Same overload pattern as setFilterParamBmp: the extra long first argument selects the
     * private native method.
     */
    public void setFilterParamFltP(int id, String param, float[] data) {
        setFilterParamFltP(this.nativeEngine, id, param, data);
    }

    private static native void setFilterParamFltP(long engine, int id, String param, float[] data);

    public void setParamFitness2(int id, float value, float[] data) {
        setParamFitness(this.nativeEngine, id, value, data);
    }

    private static native void setParamFitness(long engine, int id, float value, float[] data);

    /**
     * Forwards all ten parameters in declared order. The native signature is positional, so
     * reordering either list breaks the mapping.
     */
    public void setParamMakeup2(int id, int type, float value, String param, boolean resourceCopied, boolean generateMips, int flipx, int r, int b, int flag) {
        setParamMakeup(this.nativeEngine, id, type, value, param, resourceCopied, generateMips, flipx, r, b, flag);
    }

    private static native void setParamMakeup(long engine, int id, int type, float value, String param, boolean resourceCopied, boolean generateMips, int flipx, int r, int b, int flag);

    /**
     * isInner is an int while isOpen is a boolean, and both go to native code in that form.
     */
    public void setParamMaskBrush2(int id, boolean isOpen, int isInner, float radius, float argPointSizeFactor, float shapeArriveZero, float shapeArriveOne) {
        setParamMaskBrush(this.nativeEngine, id, isOpen, isInner, radius, argPointSizeFactor, shapeArriveZero, shapeArriveOne);
    }

    private static native void setParamMaskBrush(long engine, int id, boolean isOpen, int isInner, float radius, float argPointSizeFactor, float shapeArriveZero, float shapeArriveOne);

    /**
     * Ten ints after the handle, passed in declared order.
     */
    public void setParamGpuFacialShape2(int id, int type, int step, int pointId, int pointType, int frontEyeLen, int frontEyeAng, int frontEyeCorner, int frontEyeDist, int mapMode) {
        setParamGpuFacialShape(this.nativeEngine, id, type, step, pointId, pointType, frontEyeLen, frontEyeAng, frontEyeCorner, frontEyeDist, mapMode);
    }

    private static native void setParamGpuFacialShape(long engine, int id, int type, int step, int pointId, int pointType, int frontEyeLen, int frontEyeAng, int frontEyeCorner, int frontEyeDist, int mapMode);

    /**
     * The argument order here is height, then width, the reverse of most other wrappers. Callers
     * must pass height first.
     */
    public void procTrackHair2(int id, byte[] maskBuffer, int height, int width, float[] hairData) {
        procTrackHair(this.nativeEngine, id, maskBuffer, height, width, hairData);
    }

    private static native void procTrackHair(long engine, int id, byte[] maskBuffer, int height, int width, float[] hairData);

    /**
     * Forwards every argument, including the long time, in declared order to procFaceInfo.
     */
    public void procFaceInfo2(int id, int[] argIDs, int argAllFaceCnt, float[] argPoints, float[] argLiftpoint, float[] argCoordinate, float[] argDeformfrom, float[] argDeformto, float[] argRenderFactor, long time, float[] guideTrs) {
        procFaceInfo(this.nativeEngine, id, argIDs, argAllFaceCnt, argPoints, argLiftpoint, argCoordinate, argDeformfrom, argDeformto, argRenderFactor, time, guideTrs);
    }

    private static native void procFaceInfo(long engine, int id, int[] argIDs, int argAllFaceCnt, float[] argPoints, float[] argLiftpoint, float[] argCoordinate, float[] argDeformfrom, float[] argDeformto, float[] argRenderFactor, long time, float[] guideTrs);

    /**
     * Reads hasHand and handRect from the ParamCtrl before the native call. A null mParamHand
     * throws NullPointerException in Java, so native code is never reached.
     */
    public void procHand2(ParamCtrl mParamHand) {
        procHand(this.nativeEngine, mParamHand.hasHand, mParamHand.handRect);
    }

    private static native void procHand(long engine, boolean show, float[] bodys);

    public void setParamBulge2(int id, float noseLeft, float noseRight, float mouse_scale, float face_bright) {
        setParamBulge(this.nativeEngine, id, noseLeft, noseRight, mouse_scale, face_bright);
    }

    private static native void setParamBulge(long engine, int id, float noseLeft, float noseRight, float mouse_scale, float face_bright);

    public void setParamNewFitness2(int id, float t, float[] points, int drawmeshtype, boolean b) {
        setParamNewFitness(this.nativeEngine, id, t, points, drawmeshtype, b);
    }

    private static native void setParamNewFitness(long engine, int id, float t, float[] points, int drawmeshtype, boolean b);

    public void setParticlePointCtrlParam2(int id, float ctrl) {
        setParticlePointCtrlParam(this.nativeEngine, id, ctrl);
    }

    private static native void setParticlePointCtrlParam(long engine, int id, float ctrl);

    public void setParamBlurAlphaMix2(int id, float alpha) {
        setParamBlurAlphaMix(this.nativeEngine, id, alpha);
    }

    private static native void setParamBlurAlphaMix(long engine, int id, float alpha);

    public void setParamAmbience2(int id, float x, float y, float radius, float brightness) {
        setParamAmbience(this.nativeEngine, id, x, y, radius, brightness);
    }

    private static native void setParamAmbience(long engine, int id, float x, float y, float radius, float brightness);

    /**
     * Mixes float, int and boolean parameters. The native signature depends on each type and
     * position matching.
     */
    public void setDispersionParam2(int id, float corneralpha, float cornerangle, int linertpye, float MidLight, float TransitionWidth, float centeralpha, int halfstretchratiopos, int loopTimes, boolean isPreMultiAlpha) {
        setDispersionParam(this.nativeEngine, id, corneralpha, cornerangle, linertpye, MidLight, TransitionWidth, centeralpha, halfstretchratiopos, loopTimes, isPreMultiAlpha);
    }

    private static native void setDispersionParam(long engine, int id, float corneralpha, float cornerangle, int linertpye, float MidLight, float TransitionWidth, float centeralpha, int halfstretchratiopos, int loopTimes, boolean isPreMultiAlpha);

    /**
     * Same overload pattern as setFilterParamBmp, here with four Bitmap arguments after the id.
     */
    public void setDispersionPathSet(int id, Bitmap cornerpath, Bitmap upCenterPath, Bitmap downCenterPath, Bitmap downPartPath) {
        setDispersionPathSet(this.nativeEngine, id, cornerpath, upCenterPath, downCenterPath, downPartPath);
    }

    private static native void setDispersionPathSet(long engine, int id, Bitmap cornerpath, Bitmap upCenterPath, Bitmap downCenterPath, Bitmap downPartPath);

    /**
     * Same overload pattern: this public method and its native share a name and differ by the
     * leading handle.
     */
    public void setParamDeform(int id, boolean enableSlenderFace, int whichface, int scaleType, float value, float param, float param2) {
        setParamDeform(this.nativeEngine, id, enableSlenderFace, whichface, scaleType, value, param, param2);
    }

    private static native void setParamDeform(long engine, int id, boolean enableSlenderFace, int whichface, int scaleType, float value, float param, float param2);

    /**
     * The public name differs from the native setParamGlitter it calls.
     */
    public void setPartParamGlitter(int id, float strength, float whichparticle, float fADPoint) {
        setParamGlitter(this.nativeEngine, id, strength, whichparticle, fADPoint);
    }

    private static native void setParamGlitter(long engine, int id, float strength, float whichparticle, float fADPoint);

    public void setMaskAlpha2(int id, float alpha) {
        setMaskAlpha(this.nativeEngine, id, alpha);
    }

    private static native void setMaskAlpha(long engine, int id, float alpha);

    public void setMaskBrush2(int id, String path, boolean enable) {
        setMaskBrush(this.nativeEngine, id, path, enable);
    }

    private static native void setMaskBrush(long engine, int id, String path, boolean enable);

    public void setParamBeautyGPU2(int id, float areaSmooth, float strength, boolean isNeedStretchMap) {
        setParamBeautyGPU(this.nativeEngine, id, areaSmooth, strength, isNeedStretchMap);
    }

    private static native void setParamBeautyGPU(long engine, int id, float areaSmooth, float strength, boolean isNeedStretchMap);

    public void setParamTransition2(int id, int width, int height, float ratio, float x, float y, float scale_x, float scale_y, float vertical) {
        setParamTransition(this.nativeEngine, id, width, height, ratio, x, y, scale_x, scale_y, vertical);
    }

    private static native void setParamTransition(long engine, int id, int width, int height, float ratio, float x, float y, float scale_x, float scale_y, float vertical);

    public void setParamHalfStretch2(int id, int ratio) {
        setParamHalfStretch(this.nativeEngine, id, ratio);
    }

    private static native void setParamHalfStretch(long engine, int id, int ratio);

    public void setParamDistort2(int id, float t, float[] points) {
        setParamDistort(this.nativeEngine, id, t, points);
    }

    private static native void setParamDistort(long engine, int id, float t, float[] points);

    /**
     * The path parameter is an int, not a String, and is forwarded as an int.
     */
    public void setParamBackground2(int id, int path, int bgtype) {
        setParamBackground(this.nativeEngine, id, path, bgtype);
    }

    private static native void setParamBackground(long engine, int id, int path, int bgtype);

    /**
     * Same left, right, top, bottom order as setSurfaceROI2.
     */
    public void setClipROI2(int left, int right, int top, int bottom) {
        setClipROI(this.nativeEngine, left, right, top, bottom);
    }

    private static native void setClipROI(long engine, int left, int right, int top, int bottom);

    public void setParamFaceTune2(int id, float[] angle, float[] points) {
        setParamFaceTune(this.nativeEngine, id, angle, points);
    }

    private static native void setParamFaceTune(long engine, int id, float[] angle, float[] points);

    public void setParamTaller2(int id, float mouthscale, float deformdis, float face_bright) {
        setParamTaller(this.nativeEngine, id, mouthscale, deformdis, face_bright);
    }

    private static native void setParamTaller(long engine, int id, float mouthscale, float deformdis, float face_bright);

    /**
     * Returns the int array made by native code. Its length and meaning are set there.
     */
    public int[] getProcSize2() {
        return getProcSize(this.nativeEngine);
    }

    private static native int[] getProcSize(long engine);

    /**
     * Returns the native int unchanged.
     */
    public int getProcTextureId2() {
        return getProcTextureId(this.nativeEngine);
    }

    private static native int getProcTextureId(long engine);

    public void ensureEffect2(int id) {
        ensureEffect(this.nativeEngine, id);
    }

    private static native void ensureEffect(long engine, int id);
}
