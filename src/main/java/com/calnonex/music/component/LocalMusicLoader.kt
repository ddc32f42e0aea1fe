/*
 * Queries external-storage audio through a CursorLoader, newest first, filters the rows and hands
 * the list to the owning MusicComponent's load callback. onCreateLoader sets up the query, and
 * onLoadFinished passes the cursor to collectAudioFiles, which reports progress and the finished
 * list. The loader then destroys itself, so each queryMusicList call runs a fresh query.
 */
package com.calnonex.music.component

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.calnonex.music.component.MusicComponent.Companion.AUDIO_PROJECTION
import com.calnonex.music.component.MusicComponent.Companion.DURATION_LIMIT
import com.calnonex.music.component.MusicComponent.Companion.MIME_TYPE_LIMIT
import java.io.File

class LocalMusicLoader(
    private val activity: FragmentActivity,
    private val component: MusicComponent,
    private val loaderManager: LoaderManager
) : LoaderManager.LoaderCallbacks<Cursor> {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // No selection is passed, so every row is returned; the filtering happens in
        // collectAudioFiles, and the rows are sorted by date added, descending.
        return CursorLoader(
            activity,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            AUDIO_PROJECTION,
            null,
            null,
            AUDIO_PROJECTION[5] + " DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        collectAudioFiles(loader, data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    /**
     * Rows are skipped when size is 0, duration is under DURATION_LIMIT, name, path or MIME type
     * is null or empty, the name does not end with MIME_TYPE_LIMIT, or the file no longer exists
     * on disk.
     */
    private fun collectAudioFiles(loader: Loader<Cursor>, data: Cursor?) {
        val list = arrayListOf<AudioInfo>()
        data?.let { cursor ->
            if (cursor.count > 0) {
                if (!cursor.isClosed) {
                    // Counts every row visited, kept or skipped, so progress reflects how far
                    // through the cursor the loop is.
                    var index = 0
                    while (cursor.moveToNext()) {
                        val size: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[2]))
                        if (size == 0L) {
                            index++
                            continue
                        }
                        val duration: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[3]))
                        if (duration < DURATION_LIMIT) {
                            index++
                            continue
                        }
                        val displayName: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[0]))
                        val data: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[1]))
                        val mimeType: String? =
                            cursor.getString(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[4]))
                        val dateAdded: Long =
                            cursor.getLong(cursor.getColumnIndexOrThrow(AUDIO_PROJECTION[5]))
                        if (!displayName.isNullOrEmpty() && !data.isNullOrEmpty() && !mimeType.isNullOrEmpty()) {
                            if (displayName.endsWith(MIME_TYPE_LIMIT) && File(data).exists()) {
                                list.add(
                                    AudioInfo(
                                        displayName,
                                        data,
                                        size,
                                        duration,
                                        dateAdded,
                                        mimeType
                                    )
                                )
                                // Progress is only sent for kept rows, e.g. a kept third row of 10
                                // reports 2/10 = 0.2.
                                component.onLoadListener?.onLoadProgressChange(index / cursor.count.toFloat())
                            }
                        }
                        index++
                    }
                }
            }
        }
        // Sent even for a null, empty or closed cursor, in which case an empty list follows.
        component.onLoadListener?.onLoadProgressChange(1f)
        component.onLoadListener?.onLoadFinish(list)
        // Destroys the loader started with LOADER_ALL (0), so the next initLoader builds a new
        // loader and queries again.
        loaderManager.destroyLoader(0)
    }
}
