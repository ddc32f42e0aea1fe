/*
 * Stand-in for libHairTracker.so, the hair tracker behind com.cydelor.rttracker.NativeHairTracker,
 * made with the face tracker of the camera view: a handle is made and released, and no hair mask
 * is found (a 0 x 0 mask).
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_cydelor_rttracker_NativeHairTracker_init(JNIEnv *env, jclass cls, jobject context) {
    return 1;
}

JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeHairTracker_setDeflicker(JNIEnv *env, jclass cls, jlong handle, jboolean on) {
}

JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeHairTracker_track(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray data, jint width, jint height, jobject faceRect, jint detectRotate, jint imageRotate, jboolean mirror) {
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeHairTracker_getMaskWidth(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeHairTracker_getMaskHeight(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeHairTracker_uninit(JNIEnv *env, jclass cls, jlong handle) {
}

/* no hair found: the mask and the hair rect are left empty */
JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeHairTracker_getFaceMask(JNIEnv *env, jclass cls, jlong handle, jbyteArray mask) {
}

JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeHairTracker_getHairRect(JNIEnv *env, jclass cls, jlong handle, jfloatArray hairRect) {
}
