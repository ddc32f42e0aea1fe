/*
 * Stand-in for libRtFacialOutline.so, the face-outline model library that the face tracker
 * (com.cydelor.rttracker.NativeRtTracker) loads before libRtTracker; it only loads.
 */
#include <jni.h>
