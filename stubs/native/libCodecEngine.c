/*
 * Stand-in for libCodecEngine.so, one of the FFmpeg codec engine libraries that com.cydelor.nativecodec loads.
 * The engine itself is not here; the JNI functions that the jobs reach live in libCodecEngine.c.
 */
#include <jni.h>
