/*
 * Stand-in for the native library libFacialOutline.so (an engine of the old face editor), which the
 * Application loads at start; it holds no functions, since no job calls into it.
 */
