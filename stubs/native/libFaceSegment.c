/*
 * Stand-in for the native library libFaceSegment.so (com.cydelor.facesegment.FaceSegmentEngine).
 * A handle keeps the images handed in by type; getImage copies one back, scaled to the target.
 * resizeMask and smoothMask scale the cloud mask onto dst (no smoothing).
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
    copyScaled(env, mask, dst);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_cydelor_facesegment_FaceSegmentEngine_smoothMask(JNIEnv *env, jclass clazz, jobject context, jlong handle, jobject src, jobject dst, jobject mask) {
    copyScaled(env, mask, dst);
    return JNI_TRUE;
}
