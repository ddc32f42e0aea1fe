/*
 * Runs a slide template in two modes: a live preview through an SPSlideView and its
 * BaseController, and an export through a SlideExporter that it creates on demand. It also
 * composes a single JPEG from the on-screen edit views. Most resource, region and layer calls go
 * to the exporter while one exists and to the preview controller otherwise. initPlayer must run
 * first because it sets the lateinit context and transform component, then attachView, then
 * loadRes. Preview and export callbacks are passed on to PlayerListener and PlayerCallback, mostly
 * by posting to the main looper. Export settings are kept in fields so that exportAsVideo can
 * rebuild the same template in a fresh exporter.
 */
package com.calnonex.player.component

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cydelor.codecsdk.base.pool.CodecManager
import com.cydelor.common.utils.Logger
import com.cydelor.mediabridgelib.util.ScreenSizeUtil
import com.cydelor.slideplayersdk.model.RenderParam
import com.cydelor.slideplayersdk.controller.BaseController
import com.cydelor.slideplayersdk.export.SlideExporter
import com.cydelor.slideplayersdk.listener.SlideViewListener
import com.cydelor.slideplayersdk.param.ResParamBase
import com.cydelor.slideplayersdk.param.SPAudioParam
import com.cydelor.slideplayersdk.param.SPImageParam
import com.cydelor.slideplayersdk.param.SPResParam
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.ComponentConfig
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.compose.ComposeComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.FileType
import com.calnonex.component.base.component.player.IPlayerView
import com.calnonex.component.base.component.player.IPlayer
import com.calnonex.component.base.component.player.PlayerCallback
import com.calnonex.component.base.component.player.PlayerListener
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.DynamicText
import com.calnonex.text.component.widget.DynamicTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread

class PlayerManager : SlideExporter.ExportListener, SlideViewListener, IPlayer {
    /**
     * Set to true only after startExport has been called on the main thread, and back to false in
     * onFinish and onError; pause touches the exporter only while it is true.
     */
    private var exportCompleted: Boolean = false

    /**
     * The preview view and its controller are set together in attachView; slidePlayer is non-null
     * only from exportAsVideo until releasePlayer runs.
     */
    private var slideView: SPSlideView? = null
    private var slideController: BaseController? = null
    private var slidePlayer: SlideExporter? = null

    /**
     * Scanned for StickerView children when exporting an image.
     */
    private var containerView: ViewGroup? = null

    private lateinit var context: Context
    private lateinit var transformComponent: ComposeComponent

    // resource s
    private var resPath: String? = null
    /**
     * Together with resPath and encrypt, assigned only after loadResources returns without
     * throwing, so a failed load keeps the previous values that exportAsVideo reloads.
     */
    private var fileName: String? = null
    /**
     * Read by buildOverlayParam; image export recycles it and sets it to null, so each image
     * export uses the overlay once.
     */
    private var overlayBitmap: Bitmap? = null
    private var encrypt = true
    private var logLevel: Int = 8
    /**
     * A point with a zero x or y leaves the exporter at its own resolution (see exportAsVideo).
     */
    private var targetResolution: Point = Point()
    /**
     * Used as fractions of the output size: left scales by width and bottom by height when the
     * overlay is placed in image export.
     */
    private var cropArea = RectF()

    private var staticElements: List<IStaticElement>? = null
    private var triggerBean: TriggerBean? = null
    private var musicConfig: IMusicConfig? = null
    private var stickers: List<StickerView> = ArrayList()
    private var dynamicTexts: List<DynamicTextItem> = ArrayList()
    private var dynamicTextConfigs: List<IDynamicTextConfig> = ArrayList()
    private var tmpDir: String = ""

    private var playerListener: PlayerListener? = null
    private var playerCallback: PlayerCallback? = null
    private var targetPath: String? = null

    /**
     * Last preview progress in ms, reset to 0 when the surface is ready; setVolume(null) seeks
     * here.
     */
    private var lastTimeMs: Long? = null
    /**
     * Layer index resolved in setMusicConfig and reused for the music config and the sound-off
     * audio param during export.
     */
    private var layerId = 0
    private var layerVisibility = HashMap<Int, Boolean>()
    /**
     * Hidden again on play, restart and setVolume, and emptied on release.
     */
    private var textViews: MutableList<DynamicTextView> = ArrayList()

    companion object {

    }

    /**
     * Listener and callback calls are posted here so they run on the main looper whatever thread
     * raised the event.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // region ====================== IPlayer ======================


    override fun initPlayer(context: Context) {
        // Keeps the application context, which outlives any Activity passed in.
        this.context = context.applicationContext
        // The !! throws if the factory has no transform component; the component is then given
        // this player.
        transformComponent = ComponentFactory.instance.transformComponent!!
        transformComponent.setPlayer(this)
        ScreenSizeUtil.initScreenSize(context)
    }

    override fun attachView(view: IPlayerView) {
        // Drops any exporter left over from an earlier export before rebinding to the new view.
        releasePlayer()
        // The view must be a ViewGroup whose first child is an SPSlideView; otherwise this throws
        // IllegalArgumentException or the cast throws ClassCastException.
        if (view !is ViewGroup) throw java.lang.IllegalArgumentException("invalid IPlayerView")
        slideView = view.getChildAt(0) as SPSlideView
        slideController = slideView?.controller
        slideController?.setFrameRate(30)
        slideView?.setOnPreviewListener(this)
    }

    override fun setContainer(containerView: ViewGroup) {
        this.containerView = containerView
    }

    override fun loadRes(resPath: String, fileName: String, encrypt: Boolean) {
        // The overlay is applied to the controller before resources load, and only when an overlay
        // bitmap is set.
        val overlay = buildOverlayParam()
        slideController?.let {
            it.configManager?.setShowWatermark(true)
            if (overlay != null) {
                it.setRenderParam(overlay)
            }
        }
        // With segments present, loading waits inside the segment-decode init callback, and
        // preload runs only after loadResources succeeds.
        if (VideoSegmentManager.obtain(context).hasSegment()) {
            VideoSegmentManager.obtain(context).initSegmentDecode {
                try {
                    slideView?.loadResources(resPath, fileName, encrypt)
                    this.resPath = resPath
                    this.fileName = fileName
                    this.encrypt = encrypt
                    VideoSegmentManager.obtain(context).preload()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            Logger.log("PlayMangerAeText", "loadRes")

            try {
                slideView?.loadResources(resPath, fileName, encrypt)
                this.resPath = resPath
                this.fileName = fileName
                this.encrypt = encrypt
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun setAutoPlay(autoPlay: Boolean) {
        slideController?.configManager?.setAutoPlay(autoPlay)
    }

    override fun setLoop(loop: Boolean) {
        slideController?.configManager?.setLoop(loop)
    }

    override fun setLogLevel(logLevel: Int) {
        slideController?.configManager?.setLogLevel(logLevel)
        this.logLevel = logLevel
    }

    override fun getDuration(): Long {
        // Returns 0 when there is no controller or renderer.
        return slideController?.renderer?.lifetime?.toLong() ?: 0L
    }

    override fun getTargetResolution(): Point {
        return slideController?.configManager?.targetResolution ?: Point()
    }

    override fun setTargetResolution(targetResolution: Point) {
        this.targetResolution = targetResolution
        slideController?.configManager?.setTargetResolution(targetResolution)
    }

    override fun getWidth(): Int {
        return slideController?.renderer?.width ?: 0
    }

    override fun getHeight(): Int {
        return slideController?.renderer?.height ?: 0
    }

    override fun setOverlayBitmap(bitmap: Bitmap?) {
        overlayBitmap = bitmap
    }

    override fun setCropArea(rect: RectF) {
        this.cropArea = rect
    }

    fun findLayerIndex(layerId: Int): Int {
        var result = -1
        // forEach does not stop early, so when several layers share the typeId the last one's
        // index wins.
        slideController?.renderer?.layers?.forEach {
            if (it.typeId == layerId) result = it.index
        }

        // result starts at -1 and is only overwritten by a layer's index, so this fallback runs
        // when no layer matches or a matching layer reports a negative index.
        if (result < 0) {
            // The !! throws when there is no exporter and no controller.
            result = slidePlayer?.getResourceIndex(layerId) ?: slideController!!.getResourceIndex(layerId)
        }
        return result
    }

    /**
     * A null rect does nothing; a running exporter takes the region in place of the preview.
     */
    override fun setRegion(layerId: Int, rect: RectF?) {
        if (slidePlayer != null) {
            rect?.let {
                slidePlayer?.setRegion(layerId, it)
            }
        } else {
            rect?.let {
                slideController?.setRegion(layerId, it)
            }
        }
    }

    override fun setResParam(res: SPResParam) {
        slidePlayer?.setResParam(res) ?: slideController?.setResParam(res)
    }

    override fun getResourceIndex(layerId: Int): Int? {
        return slidePlayer?.getResourceIndex(layerId) ?: slideController?.getResourceIndex(layerId)
    }

    /**
     * Wraps the bitmap and optional crop in an image param and sends it to the exporter if
     * present, otherwise to the preview.
     */
    override fun setLayerImage(layerId: Int, bitmap: Bitmap, cropArea: RectF?) {
        val param = SPImageParam().apply {
            this.layerId = layerId
            resId = ""
            path = ""
            this.cropArea = cropArea
            imageBitmap = bitmap
        }
        slidePlayer?.setResParam(param) ?: slideController?.setResParam(param)
    }

    override fun play() {
        slideView?.play()
        // Also resumes a running exporter, then hides the dynamic text views so they don't cover
        // the playing frames.
        slidePlayer?.resume()
        textViews.forEach {
            it.visibility = View.GONE
        }
    }

    override fun pause() {
        slideView?.pause()
        if (exportCompleted) {
            slidePlayer?.pause()
        }
    }

    override fun restart() {
        slideController?.play()
        textViews.forEach {
            it.visibility = View.GONE
        }
    }

    override fun finish() {
        slideController?.finish()
    }

    /**
     * Listeners are cleared first so teardown raises no callbacks; the view is released and
     * detached, the exporter is dropped, and segment state is freed, so attachView and loadRes are
     * needed before reuse.
     */
    override fun release() {
        playerListener = null
        playerCallback = null
        textViews.clear()
        slideView?.release()
        (slideView?.parent as ViewGroup?)?.removeAllViews()

        slideView?.setOnPreviewListener(null)
        slideView = null
        releasePlayer()
        slideView = null
        transformComponent.reset()
        VideoSegmentManager.obtain(context).release()
        VideoSegmentManager.obtain(context).releaseCompressed()
    }

    override fun prepare() {
        slideController?.prepare()
    }

    override fun export(targetPath: String) {
        this.targetPath = targetPath
        // Takes the text after the last dot and lowercases it with Locale.US, e.g. "/x/clip.MP4"
        // gives ".mp4". A path with no dot yields "." plus the whole path and falls to the else
        // branch.
        val end = "." + targetPath.substringAfterLast(".")
        when (end.lowercase(Locale.US)) {
            FileType.MP4.value -> exportAsVideo(targetPath)
            FileType.JPG.value -> exportAsImage(targetPath)
            else -> throw IllegalArgumentException("unsupported extension: $end")
        }
    }

    /**
     * Draws in this order onto one ARGB canvas: background colour, static cells, dynamic texts,
     * stickers, then the overlay. Encoding runs on a worker thread, and the result is posted to
     * the main looper.
     */
    private fun exportAsImage(targetPath: String) {
        playerCallback?.onStart()
        val drawables = ArrayList<StickerView>()
        val staticEditComponent = ComponentFactory.instance.staticEditComponent!!
        val staticEditView = staticEditComponent.getStaticEditView()
        containerView?.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }?.forEach {
            if (it is StickerView) {
                // Takes each sticker out of edit state before it is captured.
                it.isInEdit = false
                drawables.add(it)
            }
        }
        var screenWidth = ScreenSizeUtil.getScreenWidth()
        var screenHeight = ScreenSizeUtil.getScreenHeight()

        if (ComponentConfig.aspectRatio == 1f) {
            // Square output uses the larger screen side for both: 1080x2400 becomes 2400x2400.
            var tmp = Math.max(screenWidth, screenHeight)
            screenWidth = tmp
            screenHeight = tmp
        } else if (ComponentConfig.aspectRatio == 0.5625f) {
            // keep within a 750:1334 aspect
            if (screenWidth >= 720) {
                // A screen taller than 1334:750 is cut in height, e.g. 1080x2400 gives 2400/1080 ≈
                // 2.22 > 1.7787, so the height becomes 1920. Otherwise the width shrinks, e.g.
                // 1080x1800 becomes 1011x1800.
                if (screenHeight * 1f / screenWidth > 1.7786666f) {
                    screenHeight = (screenWidth * 1.7786666f).toInt()
                } else {
                    screenWidth = (screenHeight * 0.5622189f).toInt()
                }
            } else {
                // Screens narrower than 720 get a fixed 720x1280 canvas.
                screenWidth = 720
                screenHeight = 1280
            }
        } else {
            if (screenWidth >= 720) {
                // Any other aspect ratio sets the height from the width, e.g. 1080 wide gives
                // int(1080*0.5622189) = 607; narrower screens get 720x405.
                screenHeight = (screenWidth * 0.5622189f).toInt()
            } else {
                screenWidth = 720
                screenHeight = 405
            }
        }

        // ARGB_8888 takes 4 bytes per pixel, so a 2400x2400 canvas needs about 23 MB.
        val bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(staticEditComponent.getBgColor())
        canvas.drawFilter = drawFilter
        if (staticEditView != null) {
            val cellLayout = staticEditView as ViewGroup
            val childCount = cellLayout.childCount
            for (i in 0 until childCount) {
                val pscCell = cellLayout.getChildAt(i)
                if (pscCell is IStaticCellView) {
                    // Each cell bitmap is stretched over the whole canvas and then recycled
                    // straight away.
                    val tmp = pscCell.getImageLayerBitmap(screenWidth)
                    if (tmp != null) {
                        drawScaledBitmap(tmp, screenWidth, screenHeight, canvas)
                        tmp.recycle()
                    }
                } else if (pscCell is DynamicText) {
                    pscCell.setInEdit(false)
                    captureView(pscCell)?.let {
                        drawScaledBitmap(it, screenWidth, screenHeight, canvas)
                        it.recycle()
                    }
                }
            }
        }
        drawables.forEach {
            captureView(it)?.let {
                drawScaledBitmap(it, screenWidth, screenHeight, canvas)
                it.recycle()
            }
        }

        overlayBitmap?.let {
            if (!it.isRecycled) {
                val realStart = cropArea.left * screenWidth
                val realBottom = cropArea.bottom * screenHeight
                // The overlay's top-left corner goes at (left*width, bottom*height), e.g. left 0.1
                // and bottom 0.9 on 1080x1920 gives (108, 1728).
                canvas.drawBitmap(it, realStart, realBottom, paint)
                it.recycle()
                overlayBitmap = null
            }
        }


        thread {
            val outputFile = File(targetPath)
            // Creates missing parent directories before saving.
            if (!outputFile.exists()) outputFile.parentFile?.mkdirs()
            val success = BitmapUtils.saveAsJpeg(bitmap, targetPath)
            bitmap.recycle()
            if (success) {
                broadcastMediaScanPath(targetPath)
                mainHandler.post {
                    // Image export always reports error code 0, both on success and on failure.
                    playerCallback?.onResult(true, 0)
                }
            } else {
                mainHandler.post {
                    playerCallback?.onResult(false, 0)
                }
            }
        }
    }
    /**
     * 发送广播以通知媒体扫描器更新媒体库
     */
    private fun broadcastMediaScanPath(path: String?) {
        if (path == null) return
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri: Uri = Uri.fromFile(File(path))
        mediaScanIntent.data = contentUri
        context.sendBroadcast(mediaScanIntent)
    }

    private val paint = Paint()
    /**
     * Turns on anti-aliasing and bitmap filtering so the stretched layers are smoothed.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Stretches the whole bitmap to width by height+1, one pixel past the bottom edge. It reuses
     * the shared srcRect and dstRect, so only one thread may call it at a time.
     */
    private fun drawScaledBitmap(bitmap: Bitmap, width: Int, height: Int, canvas: Canvas) {
        srcRect.setEmpty()
        dstRect.setEmpty()
        srcRect.set(0, 0, bitmap.width, bitmap.height)
        dstRect.set(0f, 0f, width.toFloat(), height + 1f)
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
    }

    private val srcRect = Rect()
    private val dstRect = RectF()
    /**
     * Returns null for views not yet measured; otherwise draws the view at its measured size onto
     * a transparent bitmap that the caller must recycle.
     */
    private fun captureView(view: View): Bitmap? {
        val width = view.measuredWidth
        val height = view.measuredHeight
        if (width <= 0 || height <= 0) return null
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) ?: return null
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bmp
    }

    /**
     * Stops the preview, replaces the exporter, then on an IO coroutine loads and configures it,
     * runs the binding jobs in parallel, waits for them, applies layer visibility and starts
     * export on Main.
     */
    private fun exportAsVideo(targetPath: String) {
        resetView()
        releasePlayer()
        slidePlayer = SlideExporter(context).apply {
            setResourceIndex(ComponentConfig.resourceIndex)
        }

        // 在子线程中填充图层
        CoroutineScope(Dispatchers.IO).launch {
            slidePlayer?.let {
                it.setListener(this@PlayerManager)
                it.loadResource(resPath, fileName, encrypt)
                // Applies the stored logLevel to the exporter; the stored value starts at 8 and
                // changes only through setLogLevel.
                it.configManager?.setLogLevel(logLevel)
                if (targetResolution.x != 0 && targetResolution.y != 0) {
                    it.configManager?.setTargetResolution(targetResolution)
                }
                it.configManager.setTmpDir(tmpDir)

                buildOverlayParam()?.let { overlay ->
                    it.configManager?.setSaveWatermark(true)
                    it.setRenderParam(overlay)
                }
            }
            // The !! throws inside the coroutine if the preview controller is gone; a sound-off
            // preview gives the exporter an audio param on the music layer.
            val configManager = slideController?.configManager!!
            if (configManager.isSoundOff) {
                slidePlayer?.setResParam(SPAudioParam().apply {
                    path = "/"
                    layerId = this@PlayerManager.layerId
                })
            }
            musicConfig?.layerId = layerId

            // 所有的要在偏向内部填充完成后才能开始
            val work = listOf(
                launch(Dispatchers.IO) {
                    VideoSegmentManager.obtain(context).loadCompressedSegments(staticElements, triggerBean)
                },
                launch(Dispatchers.IO) {
                    transformComponent.bindStaticElements(staticElements, triggerBean)
                },
                launch(Dispatchers.IO) {
                    Logger.log("PlayMangerAeText", "setAeText export")

                    val editComponent = ComponentFactory.instance.staticEditComponent!!
                    transformComponent.bindLayers(editComponent.getAeTextLayers(), triggerBean)
                },
                launch(Dispatchers.IO) { transformComponent.setMusicConfig(musicConfig) },
                launch(Dispatchers.IO) { transformComponent.setTextConfigs(dynamicTexts) },
                launch(Dispatchers.IO) { transformComponent.setStickers(stickers) },
                launch(Dispatchers.IO) { transformComponent.setDynamicTexts(dynamicTextConfigs) },
            )

            // Visibility and startExport must wait until every binding job has finished filling
            // layers.
            work.joinAll()

            for (e in layerVisibility.entries) {
                slidePlayer?.setLayerVisible(e.key, e.value)
            }

            if (VideoSegmentManager.obtain(context).hasCompressedSegment()) {
                // With compressed segments, export starts only from the decode-init callback,
                // moved onto Main.
                VideoSegmentManager.obtain(context).initCompressedDecode {
                    CoroutineScope(Dispatchers.Main).launch {
                        slidePlayer?.startExport(targetPath)
                        exportCompleted = true
                    }
                }
            } else {
                // Suspends until startExport has been called on Main, so exportCompleted is set in
                // the same step.
                withContext(Dispatchers.Main) {
                    slidePlayer?.startExport(targetPath)
                    exportCompleted = true
                }
            }
        }
    }

    override fun cancel() {
        // Any NullPointerException from releasing segments or cancelling is swallowed.
        try {
            VideoSegmentManager.obtain(context).releaseCompressed()
            slidePlayer?.cancel()
        } catch (e: NullPointerException) {
        }
    }

    override fun setPlayerListener(listener: PlayerListener?) {
        playerListener = listener
    }

    override fun setPlayerCallback(callback: PlayerCallback?) {
        playerCallback = callback
    }

    override fun setMusicConfig(config: IMusicConfig?) {
        // Finds the layer whose typeId is 5, then gives its index to the config before handing it
        // to the transform component.
        layerId = findLayerIndex(5)
        config?.layerId = layerId
        transformComponent.setMusicConfig(config)
        musicConfig = config
    }

    override fun setStaticElements(elements: List<IStaticElement>?, trigger: TriggerBean?) {
        triggerBean = trigger
        staticElements = elements
        VideoSegmentManager.obtain(context).loadSegments(staticElements, trigger)
    }

    override fun getStatus(): Int {
        // Returns -100 when no controller is attached.
        return slideController?.status ?: -100
    }

    override fun resetView() {
        slideView?.pause()
        slideView?.release()
    }

    override fun setMuted(muted: Boolean) {
        slideController?.setMuted(muted)
    }

    /**
     * A null volume seeks to the last progress when that is non-zero, otherwise it mutes; e.g.
     * right after onSurfaceReady lastTimeMs is 0, so the volume becomes 0f.
     */
    @Synchronized
    override fun setVolume(vol: Float?) {
        if (vol != null) {
            slideController?.setVolume(vol)
        } else if (lastTimeMs != null && lastTimeMs != 0L) {
            slideController?.seekTo(lastTimeMs!!)
        } else {
            slideController?.setVolume(0f)
        }
        textViews.forEach { it.visibility = View.GONE }
    }

    override fun releaseCodecs() {
        CodecManager.getInstance().releaseAllCodecs(1500)
    }

    // endregion


    // region ====================== SlideViewListener（预览回调） ======================


    override fun onSlideLoadResReady(p0: SPSlideView) {
        // Notifies onCreate, applies the preview size only when both sides are non-zero, then
        // binds text layers and static elements off the main thread.
        mainHandler.post {
            playerListener?.onCreate()
        }

        if (ComponentConfig.previewWidth != 0 && ComponentConfig.previewHeight != 0) {
            slideController?.setSize(ComponentConfig.previewWidth, ComponentConfig.previewHeight)
        }

        CoroutineScope(Dispatchers.IO).launch {
            val editComponent = ComponentFactory.instance.staticEditComponent!!
            transformComponent.bindLayers(editComponent.getAeTextLayers(), triggerBean)
            transformComponent.bindStaticElements(staticElements, triggerBean)
        }
    }

    override fun onError(p0: SPSlideView, p1: Int, p2: String?) {
        playerListener?.onError(p0, p1, p2)
    }

    override fun onProgress(p0: SPSlideView, p1: Long) {
        // Stored before posting so setVolume(null) always sees the latest position.
        lastTimeMs = p1
        mainHandler.post {
            playerListener?.onProgress(p1)
        }
    }

    override fun onSurfaceReady(p0: SPSlideView) {
        lastTimeMs = 0L
        mainHandler.post {
            playerListener?.onSurfaceReady()
        }
    }

    override fun glOnSlidePrepareRender(p0: SPSlideView, p1: Long) {
        Logger.log("segment_task", "glOnSlidePrepareRender$p1")
        // A duration of -1 means there is no renderer and skips segment frames; otherwise the
        // frame for this time is sent as a resource param.
        val duration = slideController?.renderer?.lifetime?.toFloat() ?: -1f
        if (duration > -1) {
            VideoSegmentManager.obtain(context).fetchFrame(p1.toFloat(), duration)?.let {
                setResParam(it)
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            playerListener?.onSeek(p1)
        }
    }

    override fun onStart(p0: SPSlideView) {
        mainHandler.post {
            playerListener?.onStart()
        }
    }

    override fun onPause(p0: SPSlideView) {
        mainHandler.post {
            playerListener?.onPause()
        }
    }

    override fun onResume(p0: SPSlideView) {
        mainHandler.post {
            playerListener?.onResume()
        }
    }

    override fun onStop(p0: SPSlideView) {
        mainHandler.post {
            playerListener?.onStop()
        }
    }

    override fun onDestroy(p0: SPSlideView) {
    }

    override fun onRelease(p0: SPSlideView) {
    }

    // endregion


    // region ====================== ExportListener（导出回调） ======================


    override fun onStart(p0: SlideExporter?) {
        mainHandler.post {
            playerCallback?.onStart()
        }
    }

    /**
     * Frees compressed segments, restarts the preview, then on Main triggers the media scan,
     * reports success and clears exportCompleted.
     */
    override fun onFinish(p0: SlideExporter?, p1: String?) {
        VideoSegmentManager.obtain(context).releaseCompressed()

        slideController?.play()

        mainHandler.post {
            broadcastMediaScanPath(targetPath)
            playerCallback?.onResult(true, 0)
            exportCompleted = false
        }
    }

    override fun onProgress(p0: SlideExporter?, p1: Float) {
        mainHandler.post {
            playerCallback?.onProgress(p1)
        }
    }

    /**
     * onResult is posted, but onError runs directly on the exporter's thread, and exportCompleted
     * is cleared at once.
     */
    override fun onError(p0: SlideExporter?, p1: Int) {
        VideoSegmentManager.obtain(context).releaseCompressed()

        slideController?.play()
        mainHandler.post {
            playerCallback?.onResult(false, p1)
        }
        playerCallback?.onError(p0, p1)
        exportCompleted = false
    }

    override fun onErrorWithMessage(p0: SlideExporter?, p1: Int, p2: String?) {
        playerCallback?.onErrorWithMessage(p0, p1, p2)
    }

    /**
     * Called for each exported frame: it updates the transform component's time, then pushes the
     * matching compressed segment frame; the !! throws if the exporter has no slideInfo.
     */
    override fun onFrame(p0: SlideExporter, p1: Long) {
        transformComponent.setDuration(p1)
        val duration = slidePlayer?.slideInfo!!.lifetime.toFloat()
        VideoSegmentManager.obtain(context).fetchCompressedFrame(p1.toFloat(), duration)?.let {
            setResParam(it)
        }
    }

    override fun onEncodeComplete(p0: SlideExporter?) {
    }

    override fun onRelease(p0: SlideExporter?) {
    }

    override fun onCancel(p0: SlideExporter?) {
        // Frees compressed segments and restarts the preview before reporting the cancel.
        VideoSegmentManager.obtain(context).releaseCompressed()
        slideController?.play()
        mainHandler.post {
            playerCallback?.onCancel()
        }
    }

    /**
     * Adds a layer of the given type to the exporter and returns its id, or null when no exporter
     * exists.
     */
    override fun nextId(type: Int): Int? = slidePlayer?.addLayer(ResParamBase().apply { this.type = type })

    override fun setSoundEnabled(enable: Boolean) {

    }

    // endregion


    // =========================================== private ===========================================


    private fun buildOverlayParam(): RenderParam? {
        // Returns null without an overlay; otherwise it passes the current bitmap and cropArea
        // objects as they are.
        if (overlayBitmap == null) return null
        return RenderParam().apply {
            bitmap = overlayBitmap
            rect = cropArea
        }
    }

    private fun releasePlayer() {
        // Releases the exporter, detaches this listener, then drops the reference.
        slidePlayer?.release()
        slidePlayer?.setListener(null)
        slidePlayer = null
    }


}
