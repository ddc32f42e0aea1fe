package com.calnonex.music.component

/** One local audio file that LocalMusicLoader found. */
data class AudioInfo(
    val name: String,
    val path: String,
    val size: Long,
    val duration: Long,
    val addTime: Long,
    val mimeType: String
)
