/*
 * Stand-in for libtextureutil.so, the BZMedia texture helper behind com.cydelor.bzmedia.TextureUtil.
 * Texture cropping is GPU work that this host has no GPU for: the crop handle is a token and a crop
 * hands back the source texture. cropYUV does the plain work: it copies the centred cropWidth x
 * cropHeight window of an NV21 frame.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jlong JNICALL Java_com_cydelor_bzmedia_TextureUtil_initCropTexture(JNIEnv *env, jclass c) {
    return 1;
}

JNIEXPORT jint JNICALL Java_com_cydelor_bzmedia_TextureUtil_releaseCropTexture(JNIEnv *env, jclass c, jlong h) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_cydelor_bzmedia_TextureUtil_cropTexture(JNIEnv *env, jclass c, jlong h,
        jint src, jint dst, jint w, jint hgt, jint x, jint y, jint orientation) {
    return src;
}

JNIEXPORT void JNICALL Java_com_cydelor_bzmedia_TextureUtil_cropTextureOnPause(JNIEnv *env, jclass c, jlong h) {
}

JNIEXPORT void JNICALL Java_com_cydelor_bzmedia_TextureUtil_cropYUV(JNIEnv *env, jclass c, jbyteArray out,
        jbyteArray in, jint inW, jint inH, jint cropW, jint cropH, jint scale, jint pitch) {
    if (cropW > inW) cropW = inW;
    if (cropH > inH) cropH = inH;
    jsize outLen = (*env)->GetArrayLength(env, out);
    if (outLen < cropW * cropH * 3 / 2) return;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    int left = ((inW - cropW) / 2) & ~1, top = ((inH - cropH) / 2) & ~1;
    for (int row = 0; row < cropH; row++)
        memcpy(dst + row * cropW, src + (top + row) * inW + left, cropW);
    for (int row = 0; row < cropH / 2; row++)
        memcpy(dst + cropW * cropH + row * cropW, src + inW * inH + (top / 2 + row) * inW + left, cropW);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
}
