/*
 * Stand-in for the native library librtFacialOutline_makeup.so behind
 * com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine (the makeup panel's engine).
 * A handle keeps the picture's size; detectFace reports one face, the centre half of the picture;
 * the beauty and makeup passes leave the pixels as they are (the picture passes through).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define FN(name) Java_com_cydelor_advanceditor_editbase_engine_RtFacialOutlineMakeupEngine_##name

typedef struct { int width; int height; } Engine;

JNIEXPORT jlong JNICALL FN(init0)(JNIEnv *env, jclass clazz, jobject context, jobject bitmap, jint video) {
    Engine *e = calloc(1, sizeof(Engine));
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    e->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    e->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL FN(unInit)(JNIEnv *env, jclass clazz, jlong handle) {
    free((Engine *) (intptr_t) handle);
    return 0;
}

JNIEXPORT jint JNICALL FN(detectFace)(JNIEnv *env, jclass clazz, jlong handle, jintArray faces) {
    Engine *e = (Engine *) (intptr_t) handle;
    if (e == NULL || e->width <= 0 || e->height <= 0) return 0;
    jint rect[4] = { e->width / 4, e->height / 4, e->width * 3 / 4, e->height * 3 / 4 };
    if ((*env)->GetArrayLength(env, faces) >= 4) (*env)->SetIntArrayRegion(env, faces, 0, 4, rect);
    return 1;
}

JNIEXPORT void JNICALL FN(faceBeauty)(JNIEnv *env, jclass clazz, jobject context, jlong handle, jint level) {}
JNIEXPORT void JNICALL FN(makeupFirstLut)(JNIEnv *env, jclass clazz, jobject context, jlong handle, jobject mask) {}
JNIEXPORT void JNICALL FN(makeupFacePart)(JNIEnv *env, jclass clazz, jlong handle, jobject part, jobject face) {}
JNIEXPORT void JNICALL FN(makeupFacePartWithDst)(JNIEnv *env, jclass clazz, jlong handle, jobject part, jobject face, jobject dst) {}
JNIEXPORT void JNICALL FN(makeupLastLut)(JNIEnv *env, jclass clazz, jlong handle, jobject face, jobject dst) {}
JNIEXPORT void JNICALL FN(makeupLastLutWithOutDst)(JNIEnv *env, jclass clazz, jlong handle, jobject face) {}
JNIEXPORT void JNICALL FN(getDst)(JNIEnv *env, jclass clazz, jlong handle, jobject pixels) {}
JNIEXPORT void JNICALL FN(getOri)(JNIEnv *env, jclass clazz, jlong handle, jobject pixels) {}
JNIEXPORT void JNICALL FN(restorepng)(JNIEnv *env, jclass clazz, jobject pixels) {}
