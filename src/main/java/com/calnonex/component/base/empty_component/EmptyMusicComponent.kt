/*
 * Stands in for IMusicComponent: playback, seeking, clipping, muting, looping and the list query
 * return at once with nothing played or loaded, and the music and load callbacks are dropped, so
 * none is ever called.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.music.*
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.calnonex.component.base.component.music.IMusicComponent

/**
 * Placeholder that ComponentFactory installs while no module has registered a IMusicComponent:
 * calls that return nothing are ignored, the others throw NotImplementedError.
 */
class EmptyMusicComponent : IMusicComponent {
    override fun newMusicConfig(): IMusicConfig {
        // Throws, so no config can be created to pass to setMusicConfig.
        TODO("Not yet implemented")
    }

    override fun setMusicConfig(musicConfig: IMusicConfig) {
    }

    override fun exportConfig(): IMusicConfig? {
        // Throws instead of returning null for no config.
        TODO("Not yet implemented")
    }

    override fun release() {
    }

    override fun pausePlay() {
    }

    override fun resumePlay() {
    }

    override fun startPlay(context: Context) {
    }

    override fun seekTo(time: Long) {
    }

    override fun getAudioPlayer(): IAudioPlayer? {
        // Throws, so no player is handed out.
        TODO("Not yet implemented")
    }

    override fun setMusicCallback(onMusicCallback: IMusicCallback?) {
    }

    override fun clipMusic(context: Context, musicPath: String?, startTime: Long, endTime: Long) {
    }

    override fun setMusicLoadCallback(listener: IMusicLoadCallback?) {
    }

    override fun queryMusicList(activity: FragmentActivity) {
    }

    override fun getMediaDuration(musicPath: String?): Long {
        // Throws rather than return a duration such as 0.
        TODO("Not yet implemented")
    }

    override fun setMute(mute: Boolean) {
    }

    override fun setLoop(loop: Boolean) {
    }

}
