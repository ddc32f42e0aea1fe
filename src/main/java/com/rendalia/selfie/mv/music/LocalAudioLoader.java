/*
 * Queries the device's external audio table through a CursorLoader owned by the activity's
 * LoaderManager. It keeps only rows that pass size, length, name and file checks, and hands them
 * to an AudioLoadCallback as AudioInfo objects. Callers see onProgress(0) first, then one fraction
 * per kept row, then a single onLoaded, and an empty result is reported through the same two
 * callbacks. The loader is destroyed after each result, so the next loadAudio call runs a new
 * query under the same id.
 */
package com.rendalia.selfie.mv.music;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.rendalia.selfie.mv.music.local.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAudioLoader {
    /**
     * Column order matters: the code reads these by index, 0 name, 1 file path, 2 size, 3
     * duration, 4 MIME type and 5 date added, which is also the sort column.
     */
    private final String projection[] = new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA
            , MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.DATE_ADDED};
    /**
     * Serves as the LoaderManager owner, the CursorLoader context and the target for posting
     * callbacks to the UI thread.
     */
    private FragmentActivity activity;


    public LocalAudioLoader(FragmentActivity activity) {
        this.activity = activity;
    }

    public void loadAudio(AudioLoadCallback callback) {
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        // Runs synchronously on the caller's thread, before any query work starts.
        callback.onProgress(0);
        loaderManager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // With no selection every audio row is returned, newest first by date added.
                return new CursorLoader(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[5] + " DESC");
            }
            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                if (cursor != null && cursor.getCount() > 0) {
                    List<AudioInfo> audios = new ArrayList<>();
                    // Counts rows from 1 and is bumped once for every row, kept or skipped, so the
                    // k-th row reports k / count. With 4 rows and the third kept, that is 3 / 4 =
                    // 0.75, and a kept last row reports exactly 1.
                    float progress = 1;
                    while (cursor.moveToNext()) {
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                        //跳过大小为0的文件
                        if (size == 0) {
                            progress++;
                            continue;
                        }

                        long duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[3]));

                        //保证长度不小于10s
                        if (duration < 10000) {
                            progress++;
                            continue;
                        }
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                        String type = cursor.getString(cursor.getColumnIndexOrThrow(projection[4]));
                        long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(projection[5]));

                        // The mp3 test is a case-sensitive suffix check on the display name, and
                        // the path must still exist on disk.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path) || TextUtils.isEmpty(type) || !name.endsWith("mp3")
                                || !new File(path).exists()) {
                            progress++;
                            continue;
                        }
                        AudioInfo audio = new AudioInfo();
                        audio.name = name;
                        audio.path = path;
                        audio.size = size;
                        audio.duration = duration;
                        audio.mimeType = type;
                        audio.addTime = dateTime;
                        audios.add(audio);
                        Log.e("LocalAudioSource", "audio: " + audio.toString());
                        final float per = progress / cursor.getCount();
                        activity.runOnUiThread(() -> {
                            callback.onProgress(per);
                        });
                        progress++;
                    }
                    // The callback receives its own copy, separate from the working list.
                    final List<AudioInfo> listCopy = new ArrayList<>(audios);
                    activity.runOnUiThread(() -> {
                        callback.onLoaded(listCopy);
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        // An empty or null cursor reports 1 here, the same scale as the fractions
                        // of the filled path.
                        callback.onProgress(1);
                    });
                    final List<AudioInfo> listCopy = new ArrayList<>();
                    activity.runOnUiThread(() -> {
                        callback.onLoaded(listCopy);
                    });
                }
                // A later initLoader with id 0 would otherwise reuse this loader instead of
                // querying again.
                loaderManager.destroyLoader(0);
            }
            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }
        });
    }

    /**
     * Progress values run from 0 to 1, and onLoaded arrives once per load.
     */
    public interface AudioLoadCallback {
        void onProgress(float progress);

        void onLoaded(List<AudioInfo> audios);
    }


}
