package com.calnonex.component.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/** Loads a video layer's still: the first frame of the video at the path. */
class VideoFrameLoader {
    companion object {
        fun loadFrame(context: Context, path: String): Bitmap? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                retriever.getFrameAtTime(0)
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
        }
    }
}
