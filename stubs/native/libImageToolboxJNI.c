/*
 * Stand-in for the native library libImageToolboxJNI.so (com.cydelor.imagetool.MaskTool).
 * algoRoiArea returns the bounding box of the mask's non-zero bytes as an android.graphics.Rect
 * (right and bottom exclusive), or null when the mask is empty.
 */
#include <jni.h>

JNIEXPORT jobject JNICALL
Java_com_cydelor_imagetool_MaskTool_algoRoiArea(JNIEnv *env, jclass clazz, jbyteArray mask, jint width, jint height) {
    if (mask == NULL || width <= 0 || height <= 0) return NULL;
    jsize len = (*env)->GetArrayLength(env, mask);
    if (len < width * height) return NULL;
    jbyte *px = (*env)->GetByteArrayElements(env, mask, NULL);
    int left = width, top = height, right = -1, bottom = -1;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            if (px[y * width + x] != 0) {
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                if (y > bottom) bottom = y;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, mask, px, JNI_ABORT);
    if (right < 0) return NULL;
    jclass rectClass = (*env)->FindClass(env, "android/graphics/Rect");
    jmethodID ctor = (*env)->GetMethodID(env, rectClass, "<init>", "(IIII)V");
    return (*env)->NewObject(env, rectClass, ctor, left, top, right + 1, bottom + 1);
}
