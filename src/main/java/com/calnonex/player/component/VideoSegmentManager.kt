/*
 * Supplies per-layer video-segment frames to the slide player, with a normal path and a
 * compressed-video path kept apart. loadSegments or loadCompressedSegments builds a
 * layer-to-parameter map and a VideoSegment decoder for every layer whose first action is
 * VIDEO_SEGMENT and whose shape path is nonempty. The matching init*Decode call must come next,
 * before frames are fetched. preload fills frameCache on an IO coroutine, and fetchFrame reads
 * that cache or decodes directly; both share the instance lock with release, which cancels preload
 * and frees bitmaps and decoders.
 */
package com.calnonex.player.component

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.lanrovo.videobase.util.isImageSuffix
import com.lanrovo.videosegment.video.codec.VideoSegment
import com.cydelor.common.utils.Logger
import com.cydelor.slideplayersdk.param.SPImageParam
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.utils.VideoCompressUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

class VideoSegmentManager private constructor(context: Context) {

    companion object {
        private var instance: VideoSegmentManager? = null

        /**
         * The instance is built from the first caller's context and returned to every later
         * caller.
         */
        fun obtain(context: Context): VideoSegmentManager {
            if (instance == null) {
                synchronized(VideoSegmentManager::class.java) {
                    instance = VideoSegmentManager(context)
                }
            }
            return instance!!
        }
    }

    /**
     * Keeping the application context means the singleton holds no reference to a shorter-lived
     * caller context.
     */
    private val appContext: Context = context.applicationContext
    /**
     * Keyed by layer id, and replaced on each loadSegments; insertion order matters because
     * fetchFrame returns only the first layer in range.
     */
    private var videoParams: MutableMap<String, SPVideoParam> = LinkedHashMap()
    /**
     * Same shape as videoParams, but loadCompressedSegments rewrites each matching entry's path to
     * the compressed file.
     */
    private var compressedParams: MutableMap<String, SPVideoParam> = LinkedHashMap()
    private var segment: VideoSegment? = null
    private var compressedSegment: VideoSegment? = null
    /**
     * Shared by fetchFrame and fetchCompressedFrame, so asking either for the same time twice in a
     * row yields null.
     */
    private var lastTime = 0f
    /**
     * Last bitmap handed out by fetchFrame, possibly a cached one; release recycles it.
     */
    private var lastFrame: Bitmap? = null
    /**
     * Last bitmap from fetchCompressedFrame, recycled only by releaseCompressed.
     */
    private var currentFrame: Bitmap? = null
    private var preloadJob: Job? = null

    /**
     * Video path to (millisecond offset to bitmap), written by preload and freed by release.
     */
    private var frameCache: MutableMap<String, MutableMap<Long, Bitmap?>> = LinkedHashMap()

    /**
     * Per-frame cost totals behind the average that fetchFrame logs.
     */
    private var totalCostMillis = 0
    private var frameCount = 0

    fun hasSegment(): Boolean {
        return segment != null
    }

    fun initSegmentDecode(finishBlock: () -> Unit) {
        // Requires loadSegments to have created a decoder; check hasSegment first, since a null
        // segment throws here.
        segment!!.initDecode { finishBlock.invoke() }
    }

    fun hasCompressedSegment(): Boolean {
        return compressedSegment != null
    }

    fun initCompressedDecode(finishBlock: () -> Unit) {
        compressedSegment!!.initDecode { finishBlock.invoke() }
    }

    fun preload() {
        // The job is stored so release can cancel it; layers that are images, not VIDEO_SEGMENT,
        // lack a shape path, or start earliest are skipped.
        preloadJob = CoroutineScope(Dispatchers.IO).launch {
            // Key of the layer with the earliest start; its frames are not preloaded
            var minStart = 0f
            var firstKey = ""
            for (entry in videoParams.entries) {
                // The first entry seeds the earliest start; later entries replace it only when they
                // start no later.
                if (firstKey.isEmpty()) {
                    minStart = entry.value.resStart
                    firstKey = entry.key
                }
                // With starts 500, 0, 0, the third key ends up as firstKey, since ties replace the
                // earlier pick.
                if (minStart >= entry.value.resStart) {
                    minStart = entry.value.resStart
                    firstKey = entry.key
                }
            }
            for (entry in videoParams.entries) {
                val cellViewData =
                    ComponentFactory.getInstance().staticEditComponent!!.getCellViewViaLayerId(entry.key)
                val type = cellViewData?.layer?.actions?.getOrNull(0)?.type
                if (type != ActionType.VIDEO_SEGMENT.type || entry.key == firstKey || isImageSuffix(
                        entry.value.path
                    )
                ) {
                    continue
                }
                val category =
                    ComponentFactory.getInstance().staticEditComponent!!.getVideoSegmentParam(entry.key)?.getShapePath().orEmpty()
                if (TextUtils.isEmpty(category)) {
                    continue
                }
                // Cache the first 12 frames at 33 ms steps
                val cacheMap = LinkedHashMap<Long, Bitmap?>()
                // Keys are 0, 33, … 363, and fetchFrame hits only when the elapsed time truncates
                // to exactly one of them. Locking per frame lets release run between frames, and
                // isActive is checked inside the lock so no decode starts after cancellation. copy
                // gives each cache entry its own mutable bitmap.
                for (i in 0 until 12) {
                    synchronized(this@VideoSegmentManager) {
                        if (isActive) {
                            cacheMap[i * 33L] =
                                segment?.segmentFrame(appContext, longArrayOf(i * 33L), entry.value.path, category)
                                    ?.copy(Bitmap.Config.ARGB_8888, true)
                        }
                    }
                }
                // Written from the IO coroutine under the same lock that fetchFrame and release take.
                synchronized(this@VideoSegmentManager) {
                    // If release cancelled the job, it never saw these bitmaps, so they are
                    // recycled here before the coroutine ends.
                    if (!isActive) {
                        cacheMap.values.forEach { it?.recycle() }
                        return@launch
                    }
                    // Layers sharing a path overwrite each other's cache.
                    frameCache[entry.value.path] = cacheMap
                }
            }
        }
    }

    fun loadSegments(segments: List<IStaticElement>?, config: TriggerBean?) {
        // The decoder receives (layer path, shape path) pairs; if no layer qualifies, segment
        // keeps its previous value.
        videoParams = ComponentFactory.getInstance().transformComponent!!.buildParams(segments, config)
        val paramList = ArrayList<Pair<String, String>>()
        for (entry in videoParams.entries) {
            val cellViewData =
                ComponentFactory.getInstance().staticEditComponent!!.getCellViewViaLayerId(entry.key)
            val type = cellViewData?.layer?.actions?.getOrNull(0)?.type
            if (type != ActionType.VIDEO_SEGMENT.type) continue
            val category =
                ComponentFactory.getInstance().staticEditComponent!!.getVideoSegmentParam(entry.key)?.getShapePath().orEmpty()
            if (TextUtils.isEmpty(category)) continue
            paramList.add(Pair(entry.value.path, category))
        }
        if (paramList.size > 0) {
            segment = VideoSegment(appContext, paramList)
        }
    }

    fun fetchCompressedFrame(time: Float, duration: Float): SPImageParam? {
        // Frames come from compressedSegment, which must exist whenever a compressed layer
        // qualifies, or the call below throws.
        if (lastTime == time) return null
        lastTime = time
        for (entry in compressedParams.entries) {
            val cellViewData =
                ComponentFactory.getInstance().staticEditComponent!!.getCellViewViaLayerId(entry.key)
            val type = cellViewData?.layer?.actions?.getOrNull(0)?.type
            if (type != ActionType.VIDEO_SEGMENT.type) continue
            val category =
                ComponentFactory.getInstance().staticEditComponent!!.getVideoSegmentParam(entry.key)?.getShapePath().orEmpty()
            if (TextUtils.isEmpty(category)) continue
            val value = entry.value
            val offset = value.resStart + 0
            // The ±0 terms leave startTime at resStart and endTime at min(resStart + resDuration,
            // duration).
            val startTime = max(value.resStart - 0, 0f)
            val endTime = min(offset + value.resDuration + 0, duration)
            val process = min(max(time - value.resStart, 0f), duration)
            // A frame is produced only for startTime ≤ time < endTime − 10. For resStart 1000,
            // resDuration 3000 and duration 3500, that is 1000 ≤ time < 3490, and time 1500
            // decodes process 500.
            if (time >= endTime - 10 || !(time >= startTime) || !(time < endTime)) {
                continue
            }
            val costTime = System.currentTimeMillis()
            currentFrame = compressedSegment!!.segmentFrame(
                appContext, longArrayOf(process.toLong()), value.path, category
            )
            Logger.d("segment_task", "task总耗时:${System.currentTimeMillis() - costTime},startTime:${startTime},endTime:${endTime},time:${time},resId:${value.resId}")
            val newParam = SPImageParam()
            newParam.imageBitmap = currentFrame
            newParam.cropArea = value.cropArea
            newParam.layerId = value.layerId
            newParam.resId = value.resId
            return newParam
        }
        return null
    }


    fun fetchFrame(time: Float, duration: Float): SPImageParam? {
        if (lastTime == time) return null
        // Once time reaches 4166 with frames counted, the average decode time is logged and both
        // counters restart.
        if (time >= 4166f && frameCount != 0) {
            Logger.d("segment_task", "一次播放平均耗时：${totalCostMillis / (1f * frameCount)}")
            totalCostMillis = 0
            frameCount = 0
        }
        lastTime = time
        Logger.d("segment_task", "glOnSlidePrepareRender ready$time")
        for (entry in videoParams.entries) {
            val cellViewData =
                ComponentFactory.getInstance().staticEditComponent!!.getCellViewViaLayerId(entry.key)
            val type = cellViewData?.layer?.actions?.getOrNull(0)?.type
            if (type != ActionType.VIDEO_SEGMENT.type) continue
            val category =
                ComponentFactory.getInstance().staticEditComponent!!.getVideoSegmentParam(entry.key)?.getShapePath().orEmpty()
            if (TextUtils.isEmpty(category)) continue
            val value = entry.value
            val offset = value.resStart + 0
            val startTime = max(value.resStart - 0, 0f)
            val endTime = min(offset + value.resDuration + 0, duration)
            val process = min(max(time - value.resStart, 0f), duration)
            if (time >= endTime - 10 || !(time >= startTime) || !(time < endTime)) {
                continue
            }
            val costTime = System.currentTimeMillis()

            // The lookup hits only with a path entry, the exact truncated millisecond key, and a
            // non-null, unrecycled bitmap. With time 1033 and resStart 1000, key 33 hits if
            // preloaded. Sharing the lock with preload and release keeps the bitmap from being
            // recycled between the isRecycled check and its selection. On a miss with no segment,
            // lastFrame becomes null.
            lastFrame = synchronized(this) { if (frameCache.containsKey(value.path) && frameCache[value.path]!!.containsKey(
                    process.toLong()
                ) && frameCache[value.path]?.get(process.toLong()) != null && !frameCache[value.path]?.get(
                    process.toLong()
                )!!.isRecycled
            ) {
                Logger.d("segment_task", "hit cache")
                frameCache[value.path]?.get(process.toLong())
            } else {
                segment?.segmentFrame(
                    appContext, longArrayOf(process.toLong()), value.path, category
                )
            } }

            val costTime2 = System.currentTimeMillis()

            // Cache hits are counted too, so they lower the logged average.
            frameCount++
            totalCostMillis += (costTime2 - costTime).toInt()

            val newParam = SPImageParam()
            newParam.imageBitmap = lastFrame
            newParam.cropArea = value.cropArea
            newParam.layerId = value.layerId
            newParam.resId = value.resId
            return newParam
        }
        return null
    }

    /**
     * Compression runs inside this call for each qualifying video layer.
     */
    fun loadCompressedSegments(segments: List<IStaticElement>?, config: TriggerBean?) {
        val staticEditComponent = ComponentFactory.getInstance().staticEditComponent!!
        compressedParams = ComponentFactory.getInstance().transformComponent!!.buildParams(segments, config)
        val paramList = ArrayList<Pair<String, String>>()
        for (entry in compressedParams.entries) {
            val cellViewData =
                ComponentFactory.getInstance().staticEditComponent!!.getCellViewViaLayerId(entry.key)
            val type = cellViewData?.layer?.actions?.getOrNull(0)?.type
            if (type != ActionType.VIDEO_SEGMENT.type) continue
            val category =
                staticEditComponent.getVideoSegmentParam(entry.key)?.getShapePath().orEmpty()
            if (TextUtils.isEmpty(category)) continue

            // A shape path with an image suffix is used as is; otherwise it is passed with 720 to
            // VideoCompressUtil and the returned path is used.
            val path = if (isImageSuffix(category)) {
                category
            } else {
                VideoCompressUtil.compressVideo(
                    appContext,
                    category,
                    720
                )
            }
            paramList.add(Pair(path, category))
            // Rewriting the param's path lets fetchCompressedFrame pass the compressed path to the
            // decoder built from these pairs.
            entry.value.path = path
        }
        if (paramList.size > 0) {
            compressedSegment = VideoSegment(appContext, paramList)
        }
    }

    /**
     * Holding the lock means a preload iteration either finishes its write first or sees
     * cancellation and discards its frames. lastTime is not reset, so a first fetch repeating the
     * old time returns null.
     */
    fun release() = synchronized(this) {
        preloadJob?.cancel()
        if (lastFrame?.isRecycled == false) {
            lastFrame?.recycle()
        }
        videoParams.clear()

        segment?.destroy()
        segment = null

        frameCache.entries.map { entry ->
            entry.value.entries.map {
                if (it.value?.isRecycled == false) {
                    it.value?.recycle()
                }
            }
            entry.value.clear()
        }
        frameCache.clear()
    }

    /**
     * Frees only the compressed side, without taking the instance lock.
     */
    fun releaseCompressed() {
        if (currentFrame?.isRecycled == false) {
            currentFrame?.recycle()
        }
        compressedParams.clear()

        compressedSegment?.destroy()
        compressedSegment = null
    }
}
