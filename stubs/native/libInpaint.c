/*
 * Stand-in for the native library libInpaint.so (com.cydelor.inpaint.InpaintEngine). inpaint fills
 * each pixel that the mask marks (alpha above half: the mask colour over a transparent background)
 * with the blend of the nearest unmarked pixels to its left and right on the same row, working on
 * the bitmap in place.
 */
#include <jni.h>
#include <stdlib.h>

static jintArray pixels(JNIEnv *env, jobject bmp, int w, int h, jmethodID get) {
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bmp, get, arr, 0, w, 0, 0, w, h);
    return arr;
}

JNIEXPORT jboolean JNICALL
Java_com_cydelor_inpaint_InpaintEngine_inpaint(JNIEnv *env, jobject thiz, jobject context, jobject image, jobject mask) {
    jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID gw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    jmethodID gh = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    jmethodID get = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    int w = (*env)->CallIntMethod(env, image, gw), h = (*env)->CallIntMethod(env, image, gh);
    if (w != (*env)->CallIntMethod(env, mask, gw) || h != (*env)->CallIntMethod(env, mask, gh)) return JNI_FALSE;
    jintArray ia = pixels(env, image, w, h, get), ma = pixels(env, mask, w, h, get);
    jint *ip = (*env)->GetIntArrayElements(env, ia, NULL), *mp = (*env)->GetIntArrayElements(env, ma, NULL);
    for (int y = 0; y < h; y++) {
        jint *row = ip + y * w, *mrow = mp + y * w;
        for (int x = 0; x < w; x++) {
            if (((unsigned) mrow[x] >> 24) <= 127) continue;
            int l = x, r = x;
            while (l >= 0 && ((unsigned) mrow[l] >> 24) > 127) l--;
            while (r < w && ((unsigned) mrow[r] >> 24) > 127) r++;
            jint a = l >= 0 ? row[l] : (r < w ? row[r] : row[x]);
            jint b = r < w ? row[r] : a;
            jint c = 0xff000000;
            for (int s = 0; s < 24; s += 8) c |= ((((a >> s) & 0xff) + ((b >> s) & 0xff)) / 2) << s;
            row[x] = c;
        }
    }
    (*env)->ReleaseIntArrayElements(env, ma, mp, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ia, ip, 0);
    (*env)->CallVoidMethod(env, image, set, ia, 0, w, 0, 0, w, h);
    return JNI_TRUE;
}
