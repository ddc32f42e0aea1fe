/*
 * Stand-in for the native library libfacebeautify_4.so, the face-beautify engine loaded by the
 * beauty editor and the makeup engine; it holds no functions, since no job calls into it directly.
 */
