/*
 * Stand-in for libRtTracker.so, the face tracker behind com.cydelor.rttracker.NativeRtTracker,
 * which the camera view drives. It keeps no model: a tracker handle is made and released, and
 * tracking a frame finds no face (0), so the camera renders without face data.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_cydelor_rttracker_NativeRtTracker_init(JNIEnv *env, jclass cls, jobject context,
        jboolean debug, jint threads, jint frameRate, jint maxFaces, jboolean rects, jint mode, jboolean fast) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeRtTracker_reset(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeRtTracker_setStability(JNIEnv *env, jclass cls, jlong handle, jlong level) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeRtTracker_setTrackMode(JNIEnv *env, jclass cls, jlong handle, jint mode) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_rttracker_NativeRtTracker_track(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray data, jint width, jint height, jint format, jint rotate, jobjectArray rects, jint maxFaces,
        jobjectArray marks106, jobjectArray euler, jobjectArray marks3D, jobjectArray marks66,
        jobjectArray transAndScale, jboolean rectsProvided, jobjectArray iris) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_cydelor_rttracker_NativeRtTracker_unInit(JNIEnv *env, jclass cls, jlong handle) {
}
