/*
 * Stand-in for the native library libImageToolbox.so, the image toolbox engine that
 * libImageToolboxJNI.so is linked against. It holds no functions: the JNI stand-in does the work.
 */
