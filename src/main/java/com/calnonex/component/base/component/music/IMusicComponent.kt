package com.calnonex.component.base.component.music

import android.content.Context
import androidx.fragment.app.FragmentActivity

/** Background music of a template: the chosen track, its clip and playback. */
interface IMusicComponent {
    fun newMusicConfig(): IMusicConfig
    fun setMusicConfig(musicConfig: IMusicConfig)
    fun exportConfig(): IMusicConfig?
    fun release()
    fun pausePlay()
    fun resumePlay()
    fun startPlay(context: Context)
    fun seekTo(time: Long)
    fun getAudioPlayer(): IAudioPlayer?
    fun setMusicCallback(onMusicCallback: IMusicCallback?)
    fun clipMusic(context: Context, musicPath: String?, startTime: Long, endTime: Long)
    fun setMusicLoadCallback(listener: IMusicLoadCallback?)
    fun queryMusicList(activity: FragmentActivity)
    fun getMediaDuration(musicPath: String?): Long
    fun setMute(mute: Boolean)
    fun setLoop(loop: Boolean)
}

/** The music chosen for a template. */
interface IMusicConfig {
    var layerId: Int?
    var filePath: String?
    var name: String?
    var startTime: Long
    var endTime: Long
    var duration: Long
}

/** The player behind the music component. */
interface IAudioPlayer {
    fun isPlaying(): Boolean
}

interface IMusicCallback {
    /** The clipped file, or null when the clip failed. */
    fun onClipFinish(path: String?)
}

interface IMusicLoadCallback {
    fun onLoadProgressChange(progress: Float)
    fun onLoadFinish(list: List<Any>)
}
