/*
 * Stand-in for the native library libFaceSegment.so (com.cydelor.facesegment.FaceSegmentEngine).
 * A handle keeps the images handed in by type; getImage copies one back, scaled to the target.
 * resizeMask and smoothMask write the cloud mask into dst in the form the app reads a mask: dst keeps
 * its colour (the mask colour it was filled with), the cloud mask's value, scaled to dst, becomes its
 * alpha, so the background is transparent (no smoothing).
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>

#define TYPES 8
typedef struct { jobject images[TYPES]; } Handle;

static void copyScaled(JNIEnv *env, jobject from, jobject to) {
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID scaled = (*env)->GetStaticMethodID(env, bc, "createScaledBitmap",
            "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    jmethodID get = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, to, gw), h = (*env)->CallIntMethod(env, to, gh);
    jobject src = (*env)->CallStaticObjectMethod(env, bc, scaled, from, w, h, JNI_TRUE);
    jintArray px = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, src, get, px, 0, w, 0, 0, w, h);
    (*env)->CallVoidMethod(env, to, set, px, 0, w, 0, 0, w, h);
}

/* The cloud mask is grey (white on the subject): its red becomes dst's alpha over dst's own colour. */
static void maskToAlpha(JNIEnv *env, jobject mask, jobject dst) {
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID scaled = (*env)->GetStaticMethodID(env, bc, "createScaledBitmap",
            "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    jmethodID get = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, dst, gw), h = (*env)->CallIntMethod(env, dst, gh);
    jobject m = (*env)->CallStaticObjectMethod(env, bc, scaled, mask, w, h, JNI_TRUE);
    jintArray ma = (*env)->NewIntArray(env, w * h), da = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, m, get, ma, 0, w, 0, 0, w, h);
    (*env)->CallVoidMethod(env, dst, get, da, 0, w, 0, 0, w, h);
    jint *mp = (*env)->GetIntArrayElements(env, ma, NULL), *dp = (*env)->GetIntArrayElements(env, da, NULL);
    for (int i = 0; i < w * h; i++) dp[i] = (int) ((((unsigned) mp[i] >> 16 & 255) << 24) | (dp[i] & 0xffffff));
    (*env)->ReleaseIntArrayElements(env, ma, mp, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, da, dp, 0);
    (*env)->CallVoidMethod(env, dst, set, da, 0, w, 0, 0, w, h);
}

JNIEXPORT jlong JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_init(JNIEnv *env, jclass clazz, jobject context) {
    return (jlong) (intptr_t) calloc(1, sizeof(Handle));
}

JNIEXPORT void JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_uninit(JNIEnv *env, jclass clazz, jlong handle) {
    Handle *h = (Handle *) (intptr_t) handle;
    for (int i = 0; i < TYPES; i++) if (h->images[i]) (*env)->DeleteGlobalRef(env, h->images[i]);
    free(h);
}

JNIEXPORT void JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_setImage(JNIEnv *env, jclass clazz, jlong handle, jobject image, jint type) {
    Handle *h = (Handle *) (intptr_t) handle;
    if (type < 0 || type >= TYPES) return;
    if (h->images[type]) (*env)->DeleteGlobalRef(env, h->images[type]);
    h->images[type] = image ? (*env)->NewGlobalRef(env, image) : NULL;
}

JNIEXPORT void JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_getImage(JNIEnv *env, jclass clazz, jlong handle, jobject target, jint type) {
    Handle *h = (Handle *) (intptr_t) handle;
    if (type >= 0 && type < TYPES && h->images[type]) copyScaled(env, h->images[type], target);
}

JNIEXPORT jboolean JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_resizeMask(JNIEnv *env, jclass clazz, jobject context, jobject src, jobject dst, jobject mask) {
    maskToAlpha(env, mask, dst);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_smoothMask(JNIEnv *env, jclass clazz, jobject context, jlong handle, jobject src, jobject dst, jobject mask) {
    maskToAlpha(env, mask, dst);
    return JNI_TRUE;
}

/*
 * Bokeh: every background pixel (one the mask leaves transparent, alpha below half) becomes the mean
 * of the source pixels under the kernel's shape (its non-zero cells), spread to the radius; the
 * subject is left as it is. A mask with no transparent pixel cuts nothing out (the blur hands in the
 * photo itself as its mask): then the whole picture is blurred.
 */
JNIEXPORT jboolean JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_processBokehEffect(JNIEnv *env, jobject thiz, jlong handle,
        jobject src, jobject mask, jbyteArray kernel, jint radius) {
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID scaled = (*env)->GetStaticMethodID(env, bc, "createScaledBitmap",
            "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    jmethodID get = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, src, gw), h = (*env)->CallIntMethod(env, src, gh);
    jobject m = (*env)->CallStaticObjectMethod(env, bc, scaled, mask, w, h, JNI_FALSE);
    jintArray pxa = (*env)->NewIntArray(env, w * h), mpa = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, src, get, pxa, 0, w, 0, 0, w, h);
    (*env)->CallVoidMethod(env, m, get, mpa, 0, w, 0, 0, w, h);
    jint *px = (*env)->GetIntArrayElements(env, pxa, NULL), *mp = (*env)->GetIntArrayElements(env, mpa, NULL);
    int klen = kernel ? (*env)->GetArrayLength(env, kernel) : 0, side = 1;
    while ((side + 1) * (side + 1) <= klen) side++;
    jbyte *k = klen ? (*env)->GetByteArrayElements(env, kernel, NULL) : NULL;
    int step = radius / side > 1 ? radius / side : 1, cut = 0;
    for (int i = 0; i < w * h && !cut; i++) cut = ((unsigned) mp[i] >> 24) < 128;
    jint *out = malloc(sizeof(jint) * w * h);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
        int i = y * w + x;
        out[i] = px[i];
        if (cut && ((unsigned) mp[i] >> 24) >= 128) continue;
        long a = 0, r = 0, g = 0, b = 0, n = 0;
        for (int ky = 0; ky < side; ky++) for (int kx = 0; kx < side; kx++) {
            if (k && !k[ky * side + kx]) continue;
            int sx = x + (kx - side / 2) * step, sy = y + (ky - side / 2) * step;
            sx = sx < 0 ? 0 : sx >= w ? w - 1 : sx;
            sy = sy < 0 ? 0 : sy >= h ? h - 1 : sy;
            int p = px[sy * w + sx];
            a += (p >> 24) & 255; r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255; n++;
        }
        if (n) out[i] = (int) (((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n));
    }
    (*env)->SetIntArrayRegion(env, pxa, 0, w * h, out);
    (*env)->CallVoidMethod(env, src, set, pxa, 0, w, 0, 0, w, h);
    free(out);
    if (k) (*env)->ReleaseByteArrayElements(env, kernel, k, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pxa, px, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, mpa, mp, JNI_ABORT);
    return JNI_TRUE;
}
