/*
 * Stand-in for libz.so, one of the libraries the Lurker render engine loads before itself
 * (com.cydelor.lurker.player.UFTNativePlayer); the engine stand-in is libLurker.c.
 */
#include <jni.h>
