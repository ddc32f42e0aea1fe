/*
 * Stand-in for libRtFacialOutline.so, the face-outline model library that the face tracker
 * (com.cydelor.rttracker.NativeRtTracker) and the makeup engine
 * (com.cydelor.advanceditor.editbase.engine.RtFacialOutlineMakeupEngine) load before their own
 * libraries; it only loads.
 */
#include <jni.h>
