/*
 * Stand-in for libLurker.so, the native render engine behind com.cydelor.lurker.player
 * (UFTNativePlayer, and NativePlayer for the photo-edit renderer com.lanrovo.renderlite), which the
 * camera and editor render engines (com.cydelor.render.effect, renderlite) drive.
 * The engine is not rebuilt: an engine is a handle that remembers its render size and hands out
 * view ids; every effect setting is accepted and nothing is drawn (render and the output texture
 * answer 0); read-back hands the source frame back as given (the NV21 image the Java side sets, as
 * an ARGB bitmap of its size), an empty bitmap of the render size for a source that is a GL texture
 * (no bytes to hand back), or no bitmap before a size is set.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { jint width, height, views, srcWidth, srcHeight; jbyte *src; } Engine;

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nRegisterProviderCallback(JNIEnv *env, jclass c, jlong a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetLogLevel(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nInitGL(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nRender(JNIEnv *env, jclass c, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nUninitGL(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetSrcTransform(JNIEnv *env, jclass c, jlong a0, jstring a1, jfloatArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetSrcType(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetScreenBgColor(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetScreenScaleType(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetDisplayParams(JNIEnv *env, jclass c, jlong a0, jstring a1, jintArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nDrawToScreen(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nGetOutputTexId(JNIEnv *env, jclass c, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetWatermark(JNIEnv *env, jclass c, jlong a0, jobject a1, jfloatArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nShowWatermark(JNIEnv *env, jclass c, jlong a0, jboolean a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSwitchView(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewLife(JNIEnv *env, jclass c, jlong a0, jint a1, jlong a2, jlong a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewResource(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jboolean a3, jboolean a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewIntensity(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nCompareSrc(JNIEnv *env, jclass c, jlong a0, jboolean a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetCurrentTime(JNIEnv *env, jclass c, jlong a0, jlong a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nProcFaceInfo(JNIEnv *env, jclass c, jlong a0, jintArray a1, jint a2, jfloatArray a3, jfloatArray a4, jfloatArray a5, jfloatArray a6, jfloatArray a7, jfloatArray a8, jfloatArray a9, jlong a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_procTrackHair(JNIEnv *env, jclass c, jlong a0, jbyteArray a1, jint a2, jint a3, jfloatArray a4, jlong a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamMakeup(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jfloat a3, jstring a4, jboolean a5, jboolean a6, jint a7, jint a8, jint a9, jint a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setDispersionParam(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jint a4, jfloat a5, jfloat a6, jfloat a7, jint a8, jint a9, jboolean a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setDispersionPathSet(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2, jobject a3, jobject a4, jobject a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParticlePointCtrlParam(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jint a3, jint a4, jfloat a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_registerHandle(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setFilterStrength(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_registerResProvider(JNIEnv *env, jclass c, jlong a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewKeyValueImage(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jobject a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewKeyValueString(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jstring a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewKeyValueArrayInt(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jintArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetViewKeyValueArrayFloat(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setStkLifecycle(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setStkShowIndex(JNIEnv *env, jclass c, jlong a0, jint a1, jobjectArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setStkPlayPause(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT jobjectArray JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_getStkShowIndex(JNIEnv *env, jclass c, jlong a0, jint a1) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamBling(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9, jfloat a10, jfloat a11) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setMaskBrush(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jboolean a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setMaskAlpha(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamTransition(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamBlurAlphaMix(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamDistort(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamGlitter(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamAmbience(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamColorAdjust(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jfloat a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setBrightNess(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamBackground(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setParamHalfStretch(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_setResourceTex(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) { }

JNIEXPORT jlong JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nCreateEngine(JNIEnv *env, jclass c, jobject context, jint type) {
    return (jlong) (intptr_t) calloc(1, sizeof(Engine));
}

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nDestroyEngine(JNIEnv *env, jclass c, jlong h) {
    Engine *e = (Engine *) (intptr_t) h;
    if (e) free(e->src);
    free(e);
}

/* RenderEngineImpl.setInput hands width, height, data length and the frame's NV21 bytes (Y, then V/U pairs) */
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetSrcDATA(JNIEnv *env, jclass c, jlong h, jint w, jint hgt, jint length, jbyteArray data) {
    Engine *e = (Engine *) (intptr_t) h;
    if (!e) return;
    free(e->src);
    e->src = 0;
    e->srcWidth = e->srcHeight = 0;
    jint size = w * hgt * 3 / 2;
    if (!data || w <= 0 || hgt <= 0 || (*env)->GetArrayLength(env, data) < size) return;
    e->src = malloc(size);
    (*env)->GetByteArrayRegion(env, data, 0, size, e->src);
    e->srcWidth = w;
    e->srcHeight = hgt;
}

static jint clamp(float v) { return v < 0 ? 0 : v > 255 ? 255 : (jint) v; }

/* The frame as given, decoded (BT.601 full range, as YuvConverter encodes it) into an ARGB_8888 bitmap */
JNIEXPORT jobject JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nReadPixels(JNIEnv *env, jclass c, jlong h, jint lutSize) {
    Engine *e = (Engine *) (intptr_t) h;
    if (!e || (!e->src && (e->width <= 0 || e->height <= 0))) return 0;
    jint w = e->src ? e->srcWidth : e->width, hgt = e->src ? e->srcHeight : e->height;
    unsigned char *yuv = (unsigned char *) e->src;
    jint *argb = calloc((size_t) w * hgt, sizeof(jint));
    for (jint j = 0; e->src && j < hgt; j++) {
        for (jint i = 0; i < w; i++) {
            float y = yuv[j * w + i];
            unsigned char *vu = yuv + w * hgt + (j / 2) * w + (i / 2) * 2;
            float v = vu[0] - 128.0f, u = vu[1] - 128.0f;
            argb[j * w + i] = (jint) (0xff000000u | clamp(y + 1.402f * v) << 16
                    | clamp(y - 0.344f * u - 0.714f * v) << 8 | clamp(y + 1.772f * u));
        }
    }
    jintArray colors = (*env)->NewIntArray(env, w * hgt);
    (*env)->SetIntArrayRegion(env, colors, 0, w * hgt, argb);
    free(argb);
    jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject config = (*env)->GetStaticObjectField(env, configClass,
            (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    /* mutable, as a read-back into a new bitmap is: the editors draw their watermark on it */
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, create, w, hgt, config);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
            colors, 0, w, 0, 0, w, hgt);
    return bitmap;
}

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nSetSizeParams(JNIEnv *env, jclass c, jlong h, jstring type, jint w, jint hgt) {
    Engine *e = (Engine *) (intptr_t) h;
    if (e) { e->width = w; e->height = hgt; }
}

JNIEXPORT jintArray JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nGetRenderSize(JNIEnv *env, jclass c, jlong h) {
    Engine *e = (Engine *) (intptr_t) h;
    jint size[2] = { e ? e->width : 0, e ? e->height : 0 };
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, size);
    return out;
}

JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_UFTNativePlayer_nCreateView(JNIEnv *env, jclass c, jlong h, jint type, jint globalType) {
    Engine *e = (Engine *) (intptr_t) h;
    return e ? ++e->views : -1;
}

/* com.cydelor.lurker.player.NativePlayer, the same engine as the photo editor's render view sees it */
static jint toolIds;

JNIEXPORT jlong JNICALL Java_com_cydelor_lurker_player_NativePlayer_createEngine(JNIEnv *env, jclass c, jobject context, jboolean flag, jint quality) {
    return (jlong) (intptr_t) calloc(1, sizeof(Engine));
}

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_destroyEngine(JNIEnv *env, jclass c, jlong h) {
    free((Engine *) (intptr_t) h);
}

JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_NativePlayer_createTool(JNIEnv *env, jclass c, jlong h, jint type) {
    return ++toolIds;
}

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setContentSize(JNIEnv *env, jclass c, jlong h, jint w, jint hgt) {
    Engine *e = (Engine *) (intptr_t) h;
    if (e) { e->width = w; e->height = hgt; }
}

JNIEXPORT jintArray JNICALL Java_com_cydelor_lurker_player_NativePlayer_getProcSize(JNIEnv *env, jclass c, jlong h) {
    Engine *e = (Engine *) (intptr_t) h;
    jint size[2] = { e ? e->width : 0, e ? e->height : 0 };
    jintArray out = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, out, 0, 2, size);
    return out;
}

JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setLogLevel(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setStkCallback(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setStkPlayPause(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_registerHandle(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2, jstring a3, jboolean a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setResourceTex(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jint a4, jboolean a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setToolStep(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_switchTool(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setResource(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jboolean a3, jboolean a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setResource2(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jstring a3, jboolean a4, jboolean a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_compareSrc(JNIEnv *env, jclass c, jlong a0, jboolean a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCacheDisabled(JNIEnv *env, jclass c, jlong a0, jboolean a1) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_NativePlayer_useTool(JNIEnv *env, jclass c, jlong a0, jint a1) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1uninit(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1init(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCaptureFilpX(JNIEnv *env, jclass c, jlong a0, jboolean a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setSurfaceROI(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jint a4) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1drawContent(JNIEnv *env, jclass c, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1preProcess(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1drawToScreen(JNIEnv *env, jclass c, jlong a0) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setRenderScaleType(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setScreenBgColor(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setNormalizedFaceInfo(JNIEnv *env, jclass c, jlong a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_getNormalizedFaceInfo(JNIEnv *env, jclass c, jlong a0, jobject a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setSrcType(JNIEnv *env, jclass c, jlong a0, jint a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setFrameTime(JNIEnv *env, jclass c, jlong a0, jlong a1) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setSrcImage(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCameraParam(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCameraData(JNIEnv *env, jclass c, jlong a0, jbyteArray a1, jint a2, jint a3, jint a4, jboolean a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCameraTexture(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setCameraSize(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2) { }
JNIEXPORT jobject JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1ReadPixels(JNIEnv *env, jclass c, jlong a0, jobject a1, jint a2, jintArray a3) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1ReadPixelsToBitmap(JNIEnv *env, jclass c, jlong a0, jobject a1) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_NativePlayer_gl_1ReadPixelsToFile(JNIEnv *env, jclass c, jlong a0, jstring a1, jobject a2, jint a3, jintArray a4) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setFilterStrength(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setBrightNess(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamColorAdjust(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jfloat a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setStkShowIndex(JNIEnv *env, jclass c, jlong a0, jint a1, jobjectArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setOverlayShowIndex(JNIEnv *env, jclass c, jlong a0, jint a1, jlong a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setVideoOverlayProvider(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setOverlayCallback(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setGroupSceneCallback(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setGroupSceneStrength(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setFilterParamBmp(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jobject a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setFilterParamFltP(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamFitness(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamMakeup(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jfloat a3, jstring a4, jboolean a5, jboolean a6, jint a7, jint a8, jint a9, jint a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamMaskBrush(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2, jint a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamGpuFacialShape(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8, jint a9, jint a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_procTrackHair(JNIEnv *env, jclass c, jlong a0, jint a1, jbyteArray a2, jint a3, jint a4, jfloatArray a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_procFaceInfo(JNIEnv *env, jclass c, jlong a0, jint a1, jintArray a2, jint a3, jfloatArray a4, jfloatArray a5, jfloatArray a6, jfloatArray a7, jfloatArray a8, jfloatArray a9, jlong a10, jfloatArray a11) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_procHand(JNIEnv *env, jclass c, jlong a0, jboolean a1, jfloatArray a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamBulge(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamNewFitness(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloatArray a3, jint a4, jboolean a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParticlePointCtrlParam(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamBlurAlphaMix(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamAmbience(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4, jfloat a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setDispersionParam(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jint a4, jfloat a5, jfloat a6, jfloat a7, jint a8, jint a9, jboolean a10) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setDispersionPathSet(JNIEnv *env, jclass c, jlong a0, jint a1, jobject a2, jobject a3, jobject a4, jobject a5) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamDeform(JNIEnv *env, jclass c, jlong a0, jint a1, jboolean a2, jint a3, jint a4, jfloat a5, jfloat a6, jfloat a7) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamGlitter(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setMaskAlpha(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setMaskBrush(JNIEnv *env, jclass c, jlong a0, jint a1, jstring a2, jboolean a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamBeautyGPU(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jboolean a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamTransition(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jfloat a4, jfloat a5, jfloat a6, jfloat a7, jfloat a8, jfloat a9) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamHalfStretch(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamDistort(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamBackground(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setClipROI(JNIEnv *env, jclass c, jlong a0, jint a1, jint a2, jint a3, jint a4) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamFaceTune(JNIEnv *env, jclass c, jlong a0, jint a1, jfloatArray a2, jfloatArray a3) { }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_setParamTaller(JNIEnv *env, jclass c, jlong a0, jint a1, jfloat a2, jfloat a3, jfloat a4) { }
JNIEXPORT jint JNICALL Java_com_cydelor_lurker_player_NativePlayer_getProcTextureId(JNIEnv *env, jclass c, jlong a0) { return 0; }
JNIEXPORT void JNICALL Java_com_cydelor_lurker_player_NativePlayer_ensureEffect(JNIEnv *env, jclass c, jlong a0, jint a1) { }
