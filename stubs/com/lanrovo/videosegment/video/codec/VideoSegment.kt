/*
 * Stand-in for the video segmentation engine (per-frame person cut-out of a video, native): it
 * opens each video, hands out its frames at the asked times, and reports each video readable or
 * not; no cut-out is made, the frame comes whole.
 */
package com.lanrovo.videosegment.video.codec

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import kotlin.concurrent.thread

/** The outcome of segmenting one video. */
data class SegmentResult(val path: String, val success: Boolean)

/** Videos to segment, each as (video path, key of its segmentation). */
class VideoSegment(private val context: Context, private val videos: List<Pair<String, String>>) {
    private val retrievers = HashMap<String, MediaMetadataRetriever>()

    private fun open(path: String): MediaMetadataRetriever? = synchronized(retrievers) {
        retrievers[path] ?: try {
            MediaMetadataRetriever().apply { setDataSource(path) }.also { retrievers[path] = it }
        } catch (e: RuntimeException) {
            null
        }
    }

    /** Opens every video off the caller's thread, then calls finish. */
    fun initDecode(finish: () -> Unit) {
        thread {
            videos.forEach { open(it.first) }
            finish()
        }
    }

    /** The frame of the video at the first of the times (ms); null when it can't be read. */
    fun segmentFrame(context: Context, timesMs: LongArray, path: String, category: String): Bitmap? =
        open(path)?.getFrameAtTime(timesMs.firstOrNull()?.times(1000) ?: 0L, MediaMetadataRetriever.OPTION_CLOSEST)

    /** Reports, per video, whether its first frame can be read. */
    fun segmentMask(block: (List<SegmentResult>) -> Unit) {
        thread {
            block(videos.map { SegmentResult(it.first, segmentFrame(context, longArrayOf(0), it.first, it.second) != null) })
        }
    }

    fun destroy() = synchronized(retrievers) {
        retrievers.values.forEach { it.release() }
        retrievers.clear()
    }
}
