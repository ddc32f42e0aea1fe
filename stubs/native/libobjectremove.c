/*
 * Stand-in for the native library libobjectremove.so, loaded beside the segmentation and inpainting
 * engines; it holds no functions, since no job calls into it.
 */
