/*
 * Wraps a single lazily created IjkMediaPlayer for playback, clips audio files on a background
 * coroutine, and starts a MediaStore query whose results arrive through LocalMusicLoader. Playback
 * calls all go through getIjkPlayer, so they quietly do nothing when the player cannot be built.
 * startPlay reads the file path from the config set by setMusicConfig, so that config must be set
 * before playing. Clip results come back on the main thread through onMusicCallback, and query
 * results through onLoadListener, which LocalMusicLoader reads directly.
 */
package com.calnonex.music.component

import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import com.cydelor.codecsdk.ffmpeg.editor.AudioClipper
import com.cydelor.common.utils.FileUtil
import com.cydelor.nativecodec.NativeMediaEditor
import com.calnonex.component.base.component.music.IAudioPlayer
import com.calnonex.component.base.component.music.IMusicCallback
import com.calnonex.component.base.component.music.IMusicComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.music.IMusicLoadCallback
import com.calnonex.component.base.utils.FileUtils
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * description: The component used to operate music
 */
class MusicComponent : IMusicComponent {
    companion object {
        /**
         * Columns read by LocalMusicLoader by position: 0 name, 1 path, 2 size, 3 duration, 4 MIME
         * type, 5 date added, which is also the sort column.
         */
        internal val AUDIO_PROJECTION: Array<String> = arrayOf(
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED
        )
        /**
         * LocalMusicLoader compares this with the end of the display name, not with the MIME type
         * column.
         */
        internal const val MIME_TYPE_LIMIT = "mp3"
        /**
         * Tracks shorter than this are left out of the query results.
         */
        internal const val DURATION_LIMIT: Long = 5 * 1000
        /**
         * Loader id; LocalMusicLoader destroys id 0 literally, so the two must stay equal.
         */
        private const val LOADER_ALL = 0

    }


    private var musicConfig: IMusicConfig? = null

    /**
     * Null until getIjkPlayer builds it, and null again after release.
     */
    private var mediaPlayer: IjkMediaPlayer? = null

    internal var onMusicCallback: IMusicCallback? = null

    /**
     * Builds the player eagerly so the native player exists before the first playback call.
     */
    init {
        getIjkPlayer()
    }

    override fun newMusicConfig(): IMusicConfig {
        return MusicConfig()
    }

    override fun setMusicConfig(musicConfig: IMusicConfig) {
        this.musicConfig = musicConfig
    }

    override fun exportConfig(): IMusicConfig? {
        return musicConfig
    }

    override fun release() {
        // After release the field is null, so the next playback call through getIjkPlayer builds a
        // new player.
        getIjkPlayer()?.run {
            stop();
            release();
            mediaPlayer = null;
        }
    }

    override fun pausePlay() {
        getIjkPlayer()?.run {
            if (isPlaying) {
                pause();
            }
        }
    }

    override fun resumePlay() {
        getIjkPlayer()?.run {
            start();
        }
    }

    override fun startPlay(context: Context) {
        try {
            // Does nothing when no config has been set or its filePath is null.
            musicConfig?.run {
                val path = filePath
                if (path != null) {
                    getIjkPlayer()?.run {
                        if (isPlaying) {
                            pause();
                        }
                        // Stopping and resetting first puts the player back in a state where a new
                        // data source can be set, so a second startPlay replaces the current
                        // track.
                        stop();
                        reset();
                        setDataSource(FileUtils.getDataSourcePath(context, path))
                        // prepareAsync returns before the player is ready, so playback is started
                        // from the prepared callback instead of right away.
                        setOnPreparedListener {
                            start();
                        }
                        prepareAsync()
                    }
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun seekTo(time: Long) {
        getIjkPlayer()?.run {
            seekTo(time)
        }
    }

    override fun getAudioPlayer(): IAudioPlayer? = AudioPlayer.getInstance()

    override fun setMusicCallback(onMusicCallback: IMusicCallback?) {
        this.onMusicCallback = onMusicCallback
    }

    override fun clipMusic(
        context: Context,
        musicPath: String?,
        startTime: Long,
        endTime: Long
    ) {
        // Runs on GlobalScope, so the clip is not cancelled when the caller goes away; every
        // outcome is reported on Dispatchers.Main.
        GlobalScope.launch {
            var outputMusicPath: String? = null
            // With an empty path, or one with no dot for the extension, the callback receives null
            // and nothing is written.
            if (TextUtils.isEmpty(musicPath)
                || musicPath!!.indexOf(".") < 0
            ) {
                withContext(Dispatchers.Main) {
                    onMusicCallback?.onClipFinish(outputMusicPath)
                }
                return@launch
            }
            // The extension keeps its dot, e.g. "music/song.mp3" gives ".mp3".
            var fileExt = musicPath.substring(musicPath.lastIndexOf("."))
            var filePath = FileUtils.createOutputPath(
                context,
                fileExt,
                System.currentTimeMillis()
            )
            outputMusicPath = musicPath
            // A path without "/" is copied to a temporary file first
            var isFFmpegLink: Boolean = true
            if (!musicPath.contains("/")) {
                isFFmpegLink = false
                // The temporary copy is given a time 10 higher than filePath's, so the two output
                // paths are created with different times.
                outputMusicPath = FileUtils.createOutputPath(
                    context,
                    fileExt,
                    System.currentTimeMillis() + 10
                )
                FileUtils.copyFile(context, musicPath, outputMusicPath)
            }
            var mediaDuration = NativeMediaEditor.getMediaDuration(outputMusicPath)
            // Truncates to a whole thousand, e.g. 12,345 becomes 12,000, and this value caps
            // endTime below.
            mediaDuration = (mediaDuration / 1000) * 1000

            if (endTime >= mediaDuration) {
                if (startTime == 0L) {
                    try {
                        FileUtil.copyFile(outputMusicPath, filePath)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FileUtil.deleteFile(filePath)
                        if (!isFFmpegLink) {
                            FileUtil.deleteFile(outputMusicPath)
                        }
                        withContext(Dispatchers.Main) {
                            onMusicCallback?.onClipFinish(null)
                        }
                        return@launch
                    }
                    if (!isFFmpegLink) {
                        FileUtil.deleteFile(outputMusicPath)
                    }
                    withContext(Dispatchers.Main) {
                        onMusicCallback?.onClipFinish(filePath)
                    }
                    return@launch
                }
            }

            // The end is the smaller of endTime and the truncated duration, e.g. endTime 15,000
            // with duration 12,000 clips up to 12,000.
            var res = AudioClipper.clip(
                outputMusicPath,
                filePath,
                startTime,
                if (endTime < mediaDuration) endTime else mediaDuration
            )

            // Retry with an .aac output
            if (res == -100) {
                filePath = FileUtils.createOutputPath(
                    context,
                    ".aac",
                    System.currentTimeMillis()
                )
                res = AudioClipper.clip(
                    outputMusicPath,
                    filePath,
                    startTime,
                    if (endTime < mediaDuration) endTime else mediaDuration
                )

            }

            // Only the temporary copy made for a path without "/" is removed; the caller's source
            // file is left alone.
            if (!isFFmpegLink) {
                FileUtil.deleteFile(outputMusicPath)
            }
            // A non-negative result counts as success and hands over the output path; otherwise
            // the partial output is deleted and null is reported.
            if (res >= 0) {
                withContext(Dispatchers.Main) {
                    onMusicCallback?.onClipFinish(filePath)
                }
            } else {
                FileUtil.deleteFile(filePath)
                withContext(Dispatchers.Main) {
                    onMusicCallback?.onClipFinish(null)
                }
            }
        }

    }


    /**
     * Read directly by LocalMusicLoader, which sends it progress and the final list.
     */
    internal var onLoadListener: IMusicLoadCallback? = null


    override fun setMusicLoadCallback(listener: IMusicLoadCallback?) {
        onLoadListener = listener
    }

    override fun queryMusicList(activity: FragmentActivity) {
        loadLocalMusic(activity)
    }

    private fun loadLocalMusic(activity: FragmentActivity) {
        val loaderManager: LoaderManager = getLoaderManager(activity)
        loaderManager.initLoader(
            LOADER_ALL,
            null,
            LocalMusicLoader(activity, this, loaderManager)
        )
    }

    /**
     * Both branches get a LoaderManager scoped to the activity, so initLoader with the same id
     * reuses an existing loader.
     */
    private fun getLoaderManager(context: FragmentActivity): LoaderManager {
        return if (context is AppCompatActivity) {
            LoaderManager.getInstance(context)
        } else {
            context.supportLoaderManager
        }
    }

    /**
     * UnsatisfiedLinkError is swallowed, so when the native library cannot load this returns null
     * and every playback method becomes a no-op.
     */
    private fun getIjkPlayer(): IjkMediaPlayer? {
        try {
            if (mediaPlayer == null)
                mediaPlayer = IjkMediaPlayer()
        } catch (e: UnsatisfiedLinkError) {
        }
        return mediaPlayer;
    }

    override fun getMediaDuration(musicPath: String?): Long {
        // A null path gives 0 without calling the native editor.
        if (musicPath == null) return 0;
        return NativeMediaEditor.getMediaDuration(musicPath)
    }

    override fun setMute(mute: Boolean) {
        // Mute sets both channels to 0, and unmute sets both back to full volume, 1.
        val volume: Float = if (mute) 0f else 1f
        getIjkPlayer()?.run {
            setVolume(volume, volume)
        }
    }

    override fun setLoop(loop: Boolean) {
        getIjkPlayer()?.run {
            setLooping(loop)
        }
    }
}
