package com.calnonex.component.base.component.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.RectF
import android.view.ViewGroup
import com.cydelor.slideplayersdk.export.SlideExporter
import com.cydelor.slideplayersdk.param.SPResParam
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean

/** Makes the player of an MV template. */
interface IPlayerComponent {
    fun createPlayer(): IPlayer?
}

/** Plays an MV template on the slide player and exports it as an image or a video. */
interface IPlayer {
    fun initPlayer(context: Context)
    fun attachView(view: IPlayerView)
    fun setContainer(containerView: ViewGroup)
    fun loadRes(resPath: String, fileName: String, encrypt: Boolean)
    fun setAutoPlay(autoPlay: Boolean)
    fun setLoop(loop: Boolean)
    fun setLogLevel(logLevel: Int)
    fun getDuration(): Long
    fun getTargetResolution(): Point
    fun setTargetResolution(targetResolution: Point)
    fun getWidth(): Int
    fun getHeight(): Int
    fun setOverlayBitmap(bitmap: Bitmap?)
    fun setCropArea(rect: RectF)
    fun setRegion(layerId: Int, rect: RectF?)
    fun setResParam(res: SPResParam)
    fun getResourceIndex(layerId: Int): Int?
    fun setLayerImage(layerId: Int, bitmap: Bitmap, cropArea: RectF?)
    fun play()
    fun pause()
    fun restart()
    fun finish()
    fun release()
    fun prepare()
    fun export(targetPath: String)
    fun cancel()
    fun setPlayerListener(listener: PlayerListener?)
    fun setPlayerCallback(callback: PlayerCallback?)
    fun setMusicConfig(config: IMusicConfig?)
    fun setStaticElements(elements: List<IStaticElement>?, trigger: TriggerBean?)
    fun getStatus(): Int
    fun resetView()
    fun setMuted(muted: Boolean)
    fun setVolume(vol: Float?)
    fun releaseCodecs()
    fun setSoundEnabled(enable: Boolean)
    /** Adds a layer of the given media type to the export and returns its id; null with no export. */
    fun nextId(type: Int): Int?
    val playerSize: Point get() = Point(getWidth(), getHeight())
}

/** The view the player draws into. */
interface IPlayerView {
    fun getMeasuredWidth(): Int
    fun getMeasuredHeight(): Int
    fun draw(canvas: android.graphics.Canvas)
}

/** Progress and end of an export. */
interface PlayerCallback {
    fun onStart() {}
    fun onProgress(progress: Float) {}
    fun onResult(success: Boolean, errorCode: Int) {}
    fun onError(exporter: SlideExporter?, errorCode: Int) {}
    fun onErrorWithMessage(exporter: SlideExporter?, errorCode: Int, message: String?) {}
    fun onCancel() {}
}

/** Playback events of the slide view. */
interface PlayerListener {
    fun onCreate() {}
    fun onSurfaceReady() {}
    fun onStart() {}
    fun onPause() {}
    fun onResume() {}
    fun onStop() {}
    fun onSeek(time: Long) {}
    fun onProgress(time: Long) {}
    fun onError(view: SPSlideView, code: Int, message: String?) {}
}

/** What an export writes. */
enum class FileType(val value: String) { MP4(".mp4"), JPG(".jpg") }
