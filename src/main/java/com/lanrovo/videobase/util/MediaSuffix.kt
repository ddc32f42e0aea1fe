package com.lanrovo.videobase.util

private val imageSuffixes = setOf("jpg", "jpeg", "png", "webp", "bmp", "heic")

/** True when the path names a still image (by its extension), not a video. */
fun isImageSuffix(path: String?): Boolean =
    path != null && path.substringAfterLast('.', "").lowercase() in imageSuffixes

@JvmName("isImageSuffixOf")
fun String.isImageSuffix(): Boolean = isImageSuffix(this)
