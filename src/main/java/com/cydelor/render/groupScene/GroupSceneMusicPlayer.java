/*
 * Keeps one looping MediaPlayer per native id in a SparseArray, loading an .m4a file from a
 * filesystem path or from the app assets. setBgmInfo recycles any earlier player for the id and
 * then prepares a new one asynchronously. The play methods act only when the caller's stickerDir
 * equals the stored one, and the array form reads a show flag at the stored index. adjustVolume,
 * stopPlay() and recycle() loop over every entry. Entries are never removed from the map.
 */
package com.cydelor.render.groupScene;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtils;

import java.io.IOException;

class GroupSceneMusicPlayer {
    private static final String TAG = "GroupSceneMusicPlayer";
    /**
     * Keyed by nativeId. Only setBgmInfo adds entries, and nothing removes them.
     */
    private SparseArray<BgmInfo> mPlayerMap = new SparseArray<>();

    /**
     * An index of -1 and an empty stickerDir mark an entry with no usable background music.
     */
    private class BgmInfo {
        int nativeId;
        String stickerDir = "";
        String bgmName = "";
        MediaPlayer player = null;
        int index = -1;

        @Override
        public String toString() {
            return "BgmInfo{" +
                    "nativeId=" + nativeId +
                    ", stickerDir='" + stickerDir + '\'' +
                    ", bgmName='" + bgmName + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * recycle runs first, so an earlier player for this id is stopped and released before anything
     * else. An empty directory or name, or an index of -1, leaves the entry in that cleared state.
     */
    void setBgmInfo(Context context, int nativeId, String stickerDir, int index, final String bgmName) {
        recycle(nativeId);
        if (TextUtils.isEmpty(stickerDir) ||
                TextUtils.isEmpty(bgmName) ||
                index == -1) {
            return;
        }
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            bgmInfo = new BgmInfo();
            bgmInfo.nativeId = nativeId;
            mPlayerMap.put(nativeId, bgmInfo);
        }
        bgmInfo.stickerDir = stickerDir;
        bgmInfo.bgmName = bgmName;
        bgmInfo.index = index;
        LogUtils.d(TAG, "bgmInfo = " + bgmInfo.toString());

        // The player is created outside the try block so the catch can release it.
        MediaPlayer player = new MediaPlayer();
        player.setLooping(true);
        try {
            StringBuffer sb = new StringBuffer();
            // For example, stickerDir "a/b" with bgmName "song" gives "a/b/song.m4a", while
            // bgmName "song.m4a" is used as is.
            sb.append(stickerDir).append("/").append(bgmName).append(bgmName.endsWith(".m4a")?"":".m4a");
            String music = sb.toString();
            // A leading slash means an absolute file path. Otherwise the path is opened relative
            // to the assets root.
            if (stickerDir.startsWith("/")) {
                player.setDataSource(music);
            } else {
                AssetManager assetManager = context.getAssets();
                AssetFileDescriptor fileDescriptor = assetManager.openFd(music);
                try {
                    player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                } finally {
                    // MediaPlayer's documented contract lets the descriptor be closed as soon as
                    // setDataSource returns.
                    fileDescriptor.close();
                }
            }
            player.setVolume(1, 1);
            // Preparation finishes later. A start() before then throws IllegalStateException,
            // which the play methods catch and log.
            player.prepareAsync();
            bgmInfo.player = player;
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            bgmInfo.player = null;
            bgmInfo.stickerDir = "";
        }
    }

    /**
     * Restarts from position 0 only when the player is not already playing. A playing track is
     * left untouched.
     */
    public void play(int nativeId, String stickerDir) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }
        if (bgmInfo != null && TextUtils.equals(stickerDir, bgmInfo.stickerDir)) {
            MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    if (!player.isPlaying()) {
                        player.seekTo(0);
                        player.start();
                        LogUtils.d(TAG, "player start");
                    }
                } catch (IllegalStateException ex) {
                    LogUtils.d(TAG, "MediaPlayer IllegalStateException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null or empty shows array pauses this id. Otherwise shows[index] decides the state; for
     * example, index 2 with shows {1, 0, 1} reads 1 and starts the track.
     */
    void play(int nativeId, String stickerDir, int[] shows) {
        if (shows == null || shows.length == 0) {
            stopPlay(nativeId);
            return;
        }
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }
        // The index check keeps a shorter shows array from being indexed past its end.
        if (TextUtils.equals(stickerDir, bgmInfo.stickerDir) && bgmInfo.index < shows.length) {
            int show = shows[bgmInfo.index];
            MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    LogUtils.d(TAG, "show = " + show);
                    // A show value of 0 rewinds before pausing, so the next start begins at 0. Any
                    // other value resumes from the current position, and the value 1 only adds a
                    // log line.
                    if (show == 0) {
                        if (player.isPlaying()) {
                            LogUtils.d(TAG, "player pause");
                            player.seekTo(0);
                            player.pause();
                        }
                    } else {
                        if (show == 1) {
                            LogUtils.d(TAG, "player seekTo 0");
                        }
                        if (!player.isPlaying()) {
                            player.start();
                            LogUtils.d(TAG, "player start");
                        }
                    }
                } catch (IllegalStateException ex) {
                    LogUtils.d(TAG, "MediaPlayer IllegalStateException");
                }
            }
        }
    }

    /**
     * Clamps the volume to 0..1 (1.5 becomes 1, and -0.2 becomes 0) and applies it to both
     * channels of every entry's player.
     */
    void adjustVolume(float volume) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        float v = Math.min(Math.max(volume, 0), 1);
        LogUtils.d(TAG, "adjust volume = " + v);
        int count = mPlayerMap.size();
        for (int i=0; i<count; ++i) {
            int id = mPlayerMap.keyAt(i);
            BgmInfo bgmInfo = mPlayerMap.get(id);
            if (bgmInfo == null) {
                return;
            }
            MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    player.setVolume(v, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Pauses every entry without rewinding, so a later start resumes where it stopped.
     */
    void stopPlay() {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        int count = mPlayerMap.size();
        for (int i=0; i<count; ++i) {
            int id = mPlayerMap.keyAt(i);
            stopPlay(id);
        }
    }

    /**
     * Stops and releases each player. The entries stay in the map with a cleared index and
     * stickerDir.
     */
    void recycle() {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        int count = mPlayerMap.size();
        for (int i=0; i<count; ++i) {
            int id = mPlayerMap.keyAt(i);
            recycle(id);
        }
    }

    /**
     * The index and stickerDir are cleared before the player is stopped, so the play methods stop
     * matching this entry.
     */
    private void recycle(int nativeId) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }
        bgmInfo.index = -1;
        bgmInfo.stickerDir = "";
        MediaPlayer player = bgmInfo.player;
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (IllegalStateException ex) {
                LogUtils.d(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    /**
     * Only pauses, keeping the position. The play methods with a matching directory can restart
     * it.
     */
    private void stopPlay(int nativeId) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }
        MediaPlayer player = bgmInfo.player;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    LogUtils.d(TAG, "player pause");
                    player.pause();
                }
            } catch (IllegalStateException ex) {
                LogUtils.d(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }
}
