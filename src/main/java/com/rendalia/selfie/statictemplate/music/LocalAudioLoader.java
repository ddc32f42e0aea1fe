/*
 * Queries MediaStore for device audio through a LoaderManager CursorLoader, newest first. It
 * filters the rows into AudioInfo objects and reports to an AudioLoadCallback. The call order is
 * fixed. onProgress(0) comes first, synchronously. Then each kept row adds one onProgress. A null
 * or empty cursor gets a single onProgress(1) instead. Last comes one onLoaded with a list that
 * may be empty. The loader is then destroyed.
 */
package com.rendalia.selfie.statictemplate.music;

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

import com.rendalia.selfie.statictemplate.music.local.AudioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAudioLoader {
    private  FragmentActivity activity;
    /**
     * Code below reads these columns by position: [0] name, [1] path, [2] size, [3] duration, [4]
     * MIME type, [5] date added. Reordering the array changes which column each read returns.
     */
    private final String[] projection = new String[]{
            MediaStore.Audio.Media.DISPLAY_NAME, //文件名
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED
    };
    public LocalAudioLoader(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 加载本地保存的音频
     */
    public void loadLocalAudio(AudioLoadCallback callback){
        // Loader id 0 matches the destroyLoader(0) that runs after the result is reported. Because
        // of that, a later call builds a fresh query instead of reusing the finished loader.
        final LoaderManager loaderManager = LoaderManager.getInstance(activity);
        // This initial report runs on the caller's thread, before the query has started.
        callback.onProgress(0);
        loaderManager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
                loadAudioFromCursor(loader, data);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // There is no selection, so every external audio row is returned. Sorting on
                // DATE_ADDED DESC puts the newest entries first.
                return new CursorLoader(
                        activity,
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        projection[5] +" DESC");
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            }

            // Progress is the share of cursor rows read, skipped rows included; 3 of 10 rows gives
            // 0.3. An empty cursor reports 1, the same full share.
            void loadAudioFromCursor(Loader<Cursor> cursorLoader, Cursor data) {
                // tempList stays null only for a null or empty cursor, and that null later chooses
                // the onProgress(1) path.
                ArrayList<AudioInfo> tempList = null;
                int currentCount = 0;
                //解析数据
                if (data != null && data.getCount() > 0) {
                    //存储解析后的数据
                    tempList = new ArrayList<>();
                    while (data.moveToNext()) {
                        currentCount++;

                        // 声音的大小
                        long size = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                        // Rows with zero size are dropped before any other column is read.
                        if (size == 0) {
                            continue;
                        }
                        long duration = data.getLong(data.getColumnIndexOrThrow(projection[3]));
                        // Durations are in milliseconds, so clips under 10 seconds are dropped.
                        // For example, 9,500 is skipped and 10,000 is kept.
                        if (duration < 10_000) {
                            continue;
                        }

                        // 声音的数据
                        String name = data.getString(data.getColumnIndexOrThrow(projection[0]));
                        String path = data.getString(data.getColumnIndexOrThrow(projection[1]));
                        String mimeType = data.getString(data.getColumnIndexOrThrow(projection[4]));
                        long  addTime = data.getLong(data.getColumnIndexOrThrow(projection[5]));


                        // A row missing its name, path or MIME type is skipped.
                        if (TextUtils.isEmpty(name)
                                || TextUtils.isEmpty(path)
                                || TextUtils.isEmpty(mimeType)) {
                            continue;
                        }
                        // The match is case-sensitive on the display name, so "song.MP3" is
                        // skipped.
                        if (!name.endsWith("mp3")) {
                            continue;
                        }
                        // The row is kept only if a file still exists at the stored path.
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }

                        final AudioInfo audioInfo = new AudioInfo();
                        audioInfo.name = name;
                        audioInfo.path = path;
                        audioInfo.size = size;
                        audioInfo.duration = duration; // 毫秒
                        audioInfo.mimeType = mimeType;
                        audioInfo.addTime = addTime;

                        tempList.add(audioInfo);
                        Log.e("LocalAudioSource", "audio: " + audioInfo.toString());
                        // Only kept rows post progress, so the last value can stay below 1. With
                        // 10 rows where rows 9 and 10 are dropped, the last report is 0.8.
                        float progress = currentCount/(float)data.getCount();
                        activity.runOnUiThread(() -> {
                            reportProgress(callback, progress);
                        });
                    }
                }
                //通知数据更新
                if (tempList == null) {
                    // When the cursor had rows but all were filtered out, this does not run, so no
                    // 1.0 report is made.
                    activity.runOnUiThread(() -> reportStart(callback));
                }
                // The result is never null, and onLoaded is posted after every progress post.
                List<AudioInfo> result = tempList != null ? new ArrayList<>(tempList) : new ArrayList<>();
                activity.runOnUiThread(() -> reportResult(callback, result));
                //完成回调后销毁 loader
                loaderManager.destroyLoader(0);
            }
        });
    }



    // 回调加载进度
    private static void reportProgress(AudioLoadCallback callback, float progress) {
        callback.onProgress(progress);
    }

    // 无数据时直接回调完成进度
    private static void reportStart(AudioLoadCallback callback) {
        callback.onProgress(1);
    }

    // 回调执行结果
    private static void reportResult(AudioLoadCallback callback, List<AudioInfo> data) {
        callback.onLoaded(data);
    }

    /**
     * onProgress receives fractions from 0 to 1. onLoaded fires once per loadLocalAudio call.
     */
    public interface AudioLoadCallback {
        void onProgress(float percent);
        void onLoaded(List<AudioInfo> result);
    }

}
