/*
 * Stand-in for libbzlibpng.so, which the Lurker engine (com.cydelor.lurker.player.NativePlayer)
 * loads before itself; the engine stand-in is libLurker.c.
 */
#include <jni.h>
