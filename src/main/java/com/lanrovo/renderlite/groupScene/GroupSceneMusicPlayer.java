/*
 * Keeps one looping background-music MediaPlayer per native id in a SparseArray, each tied to a
 * scene directory, a music file name and a slot index in the show-switch array. setBgmInfo has to
 * run first for an id: it stops and releases that id's previous player, then builds and
 * asynchronously prepares a new one from a filesystem path or an APK asset. Both play overloads
 * act only when the caller's path equals the stored directory; one rewinds and starts, the other
 * starts or pauses according to the switch value at the stored index. adjustVolume, stopPlay() and
 * recycle() apply to every registered id in turn.
 */
package com.lanrovo.renderlite.groupScene;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.Logger;

import java.io.IOException;

/**
 * BGM contains music loop play and music duration show play
 * loop play music should be repeat play
 * duration show music should be play according to the show switch index
 */
class GroupSceneMusicPlayer {

    private final static String TAG = "GroupSceneMusicPlayer";

    //all group scene bgm player
    private SparseArray<BgmInfo> mPlayerMap = new SparseArray<>();

    /**
     * Per-id record held in mPlayerMap; index -1 and an empty stickerDir mark a record that has no
     * usable configuration.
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
     * restart the bgm from the beginning if it belongs to the given scene dir
     *
     * @param nativeId id
     */
    public void play(int nativeId, String path) {

        // With no record registered there is nothing to play.
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        // play only when nativeId and stickerDir both match
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        // TextUtils.equals also treats two nulls as equal; after recycle or a failed load the
        // stored dir is "", so any non-empty path returns here.
        if (bgmInfo == null || bgmInfo == null || !TextUtils.equals(path, bgmInfo.stickerDir)) {
            return;
        }

        MediaPlayer stkPlayer = bgmInfo.player;
        if (stkPlayer != null) {
            try {
                // A track that is already running is left alone, so repeated calls do not restart
                // it; a paused one is rewound to 0 before starting.
                if (!stkPlayer.isPlaying()) {
                    stkPlayer.seekTo(0);
                    stkPlayer.start();
                    Logger.debug(TAG, "player start");
                }
            } catch (IllegalStateException e) {
                // MediaPlayer throws IllegalStateException when a call is made in a state that
                // does not allow it, for example before asynchronous preparation has finished.
                Logger.warn(TAG, "MediaPlayer IllegalStateException");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * special group scene show bgm music
     *
     * @param nativeId   id
     * @param path       sceneDir
     * @param showSwitch showSwitch
     */
    void play(int nativeId, String path, int[] showSwitch) {
        // A null or empty switch array pauses this id's player rather than being evaluated.
        if (showSwitch == null || showSwitch.length == 0) {
            stopPlay(nativeId);
            return;
        }

        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        // The slot index must be below the array length; for example, index 2 with a two-element
        // showSwitch returns without touching the player.
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        // is mine and index is valid
        if (bgmInfo == null ||
                !TextUtils.equals(path, bgmInfo.stickerDir) ||
                bgmInfo.index >= showSwitch.length) {
            return;
        }

        // 0 means hidden and any other value means shown; for example, index 1 with {0, 1, 0}
        // gives show = 1, so the player starts.
        int show = showSwitch[bgmInfo.index];

        MediaPlayer stkPlayer = bgmInfo.player;
        if (stkPlayer != null) {
            try {
                Logger.debug(TAG, "show = " + show);
                if (show == 0) {
                    if (stkPlayer.isPlaying()) {
                        Logger.debug(TAG, "player pause");
                        // Rewinding before the pause makes the next show start the track from the
                        // beginning.
                        stkPlayer.seekTo(0);
                        stkPlayer.pause();
                    }
                } else { //play
                    if (show == 1) {
                        Logger.debug(TAG, "player seekTo 0");
                    }

                    // Any nonzero value reaches this point; start is called only when the player
                    // is not already playing.
                    if (!stkPlayer.isPlaying()) {
                        stkPlayer.start();
                        Logger.debug(TAG, "player start");
                    }
                }
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    /**
     * set loop play bgm info
     *
     * @param nativeId  id
     * @param path      sceneDir
     * @param index     show index
     * @param musicName musicName
     */
    void setBgmInfo(Context context, int nativeId, String path, int index, String musicName) {
        //if the bgm info is changed, then recycle old bgm info res
        recycle(nativeId);

        // The old player has already been released above, so an empty path, an empty name or index
        // -1 leaves this id without a new player.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(musicName) || index == -1) {
            return;
        }

        // The record is reused when present, because recycle resets its fields but keeps the entry
        // in the map.
        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            bgmInfo = new BgmInfo();
            bgmInfo.nativeId = nativeId;
            mPlayerMap.put(nativeId, bgmInfo);
        }

        bgmInfo.stickerDir = path;
        bgmInfo.bgmName = musicName;
        bgmInfo.index = index;

        Logger.debug(TAG, "bgmInfo = " + bgmInfo.toString());
        //only create, if index is valid
        MediaPlayer player = new MediaPlayer();
        // Looping keeps the track repeating until it is paused or stopped.
        player.setLooping(true);

        try {
            // The full path is dir + "/" + name, with ".m4a" appended unless the name already ends
            // with it; for example, "scenes/a" and "bgm" give "scenes/a/bgm.m4a".
            StringBuffer path_str = new StringBuffer().append(path).append("/").append(musicName);
            path_str.append(musicName.endsWith(".m4a") ? "" : ".m4a");
            String sceneMusic = path_str.toString();
            // A leading "/" is treated as an absolute filesystem path; anything else is opened
            // from the APK assets.
            if (path.startsWith("/")) {
                player.setDataSource(sceneMusic);
            } else {
                AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(sceneMusic);
                try {
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                } finally {
                    // Closing in finally releases the descriptor even when setDataSource throws.
                    assetFileDescriptor.close();
                }
            }
            player.setVolume(1.f, 1.f);
            // prepareAsync returns at once, and the player is usable only after preparation
            // completes; the play methods catch the IllegalStateException that an earlier call can
            // raise.
            player.prepareAsync();
            bgmInfo.player = player;
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException the player is released and the directory cleared, so later play
            // calls for this path find no match.
            player.release();
            bgmInfo.player = null;
            bgmInfo.stickerDir = "";
        }


    }

    /**
     * adjust volume
     *
     * @param volume volume 0~1
     */
    void adjustVolume(float volume) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }


        // The volume is clamped to 0..1; for example, 1.5 becomes 1 and -0.2 becomes 0.
        volume = Math.min(Math.max(volume, 0), 1);

        Logger.debug(TAG, "adjust volume = " + volume);

        for (int i = 0, len = mPlayerMap.size(); i < len; i++) {
            BgmInfo bgmInfo = mPlayerMap.get(mPlayerMap.keyAt(i));
            if (bgmInfo == null) {
                return;
            }
            MediaPlayer stkPlayer = bgmInfo.player;
            if (stkPlayer != null) {
                try {
                    // The same level is applied to both the left and right channels.
                    stkPlayer.setVolume(volume, volume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * pause the player of the given native id
     */
    private void stopPlay(int nativeId) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }

        MediaPlayer stkPlayer = bgmInfo.player;
        if (stkPlayer != null) {
            try {
                // The pause does not seek, so a later start resumes where it stopped, unlike the
                // rewind on show == 0.
                if (stkPlayer.isPlaying()) {
                    Logger.debug(TAG, "player pause");
                    stkPlayer.pause();
                }
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    /**
     * pause all players
     */
    void stopPlay() {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        // Each stored key is passed to the single-id pause above.
        for (int i = 0, len = mPlayerMap.size(); i < len; i++) {
            stopPlay(mPlayerMap.keyAt(i));
        }
    }

    /**
     * release res
     */
    private void recycle(int nativeId) {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        BgmInfo bgmInfo = mPlayerMap.get(nativeId);
        if (bgmInfo == null) {
            return;
        }

        // Clearing the index and directory makes later play calls miss this record until
        // setBgmInfo runs again.
        bgmInfo.index = -1;
        bgmInfo.stickerDir = "";

        MediaPlayer stkPlayer = bgmInfo.player;
        if (stkPlayer != null) {
            try {
                // The player is stopped, then released; the record itself stays in the map.
                stkPlayer.stop();
                stkPlayer.release();
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "MediaPlayer IllegalStateException");
            }
        }
    }

    /**
     * release res
     */
    void recycle() {
        if (mPlayerMap == null || mPlayerMap.size() <= 0) {
            return;
        }

        // Each stored key is passed to the single-id recycle above.
        for (int i = 0, len = mPlayerMap.size(); i < len; i++) {
            recycle(mPlayerMap.keyAt(i));
        }
    }
}
