/*
 * Wraps a single IjkMediaPlayer as the IAudioPlayer. The private constructor and lazy companion
 * make every getInstance call return the one instance, which is made on the first call.
 */
package com.calnonex.music.component

import com.calnonex.component.base.component.music.IAudioPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/** The shared player that MusicComponent.getAudioPlayer hands out. */
class AudioPlayer private constructor() : IAudioPlayer {
    private val player = IjkMediaPlayer()

    override fun isPlaying(): Boolean = player.isPlaying

    companion object {
        private val shared by lazy { AudioPlayer() }

        @JvmStatic
        fun getInstance(): AudioPlayer = shared
    }
}
