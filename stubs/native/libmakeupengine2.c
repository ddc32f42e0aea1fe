/*
 * Stand-in for the native library libmakeupengine2.so, the face beauty engine behind
 * com.cydelor.beautyedit.makeup.FaceDecorator. A handle keeps the picture's size; detectFace
 * reports one face, the centre half of the picture; feature levels are kept, and makeEffect leaves
 * the pixels as they are (the picture passes through).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { int width; int height; int levels[13]; } Engine;

static void read_size(JNIEnv *env, jobject bitmap, Engine *e) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    e->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    e->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
}

JNIEXPORT jlong JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_init(JNIEnv *env, jclass clazz, jobject bitmap) {
    Engine *e = calloc(1, sizeof(Engine));
    read_size(env, bitmap, e);
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_uninit(JNIEnv *env, jclass clazz, jlong ptr) {
    free((Engine *) (intptr_t) ptr);
}

JNIEXPORT jint JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_detectFace(JNIEnv *env, jclass clazz, jobject context, jlong ptr, jobject rect) {
    Engine *e = (Engine *) (intptr_t) ptr;
    if (e == NULL || e->width <= 0 || e->height <= 0) return 0;
    jclass cls = (*env)->GetObjectClass(env, rect);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"), e->width / 4);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"), e->height / 4);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"), e->width * 3 / 4);
    (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"), e->height * 3 / 4);
    return 1;
}

JNIEXPORT void JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_setFace(JNIEnv *env, jclass clazz, jobject context, jlong ptr, jobject rect, jintArray points) {
}

JNIEXPORT void JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_updateImage(JNIEnv *env, jclass clazz, jlong ptr, jobject bitmap) {
    if (ptr != 0) read_size(env, bitmap, (Engine *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_setLevel(JNIEnv *env, jclass clazz, jlong ptr, jint mode, jint intensity) {
    Engine *e = (Engine *) (intptr_t) ptr;
    if (e != NULL && mode >= 0 && mode < 13) e->levels[mode] = intensity;
}

JNIEXPORT void JNICALL
Java_com_cydelor_beautyedit_makeup_FaceDecorator_makeEffect(JNIEnv *env, jclass clazz, jobject context, jlong ptr, jobject bitmap) {
}
