/*
 * Stand-in for the C++ runtime libc++_shared.so that RtFacialOutlineMakeupEngine loads for its
 * native libraries; the stand-ins are plain C and need nothing from it.
 */
