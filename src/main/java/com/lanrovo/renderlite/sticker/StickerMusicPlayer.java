/*
 * Keeps one looping background-music MediaPlayer per native sticker id, in a SparseArray of
 * BgmInfo entries. setBgmInfo must run first: it releases any old player for that id, builds the
 * file or asset path and starts preparing the new player asynchronously. The two play methods then
 * start or pause that player, one from a face-in-view flag and one from a per-track show array,
 * and they start it only when the given sticker directory matches the bound one. stopPlay pauses
 * and recycle stops and releases, and MediaPlayer state errors are caught and logged rather than
 * thrown.
 */
package com.lanrovo.renderlite.sticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.Logger;

import java.io.IOException;

public class StickerMusicPlayer {
    private static final String TAG = "StickerMusicPlayer";

    /**
     * Entries are only added, never removed; recycle resets them, so a key stays present once
     * setBgmInfo has run for it.
     */
    private SparseArray<BgmInfo> mPlayerMap;

    public StickerMusicPlayer() {
        mPlayerMap = new SparseArray<>();
    }

    /**
     * Drives playback from face visibility. With no face, the track is rewound and paused so it
     * restarts from the beginning. With a face, it starts only if stickerDir equals the bound
     * directory and the player is stopped. An unknown id returns without touching anything.
     */
    public void play(int nativeId, String stickerDir, boolean hasFaceInFoV) {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            BgmInfo bgmInfo = mPlayerMap.get(nativeId);
            if (bgmInfo == null) {
                return;
            }
            final MediaPlayer mPlayer = bgmInfo.player;
            if (mPlayer != null) {
                try {
                    if (!hasFaceInFoV) {
                        if (mPlayer.isPlaying()) {
                            Logger.debug(TAG, "player pause");
                            mPlayer.seekTo(0);
                            mPlayer.pause();
                        }
                    } else if (TextUtils.equals(stickerDir, bgmInfo.stickerDir)
                            && !mPlayer.isPlaying()) {
                        mPlayer.start();
                        Logger.debug(TAG, "player start");
                    }
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "MediaPlayer IllegalStateException");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads this track's own slot, showIndex[bgmInfo.index]: 0 rewinds and pauses, and any other
     * value starts the player if it is stopped. Example: index 2 with showIndex {0, 0, 1} starts
     * playback, while index 3 with a three-element array does nothing. A null or empty array
     * pauses without rewinding.
     */
    public void play(int nativeId, String stickerDir, int[] showIndex) {
        if (showIndex == null || showIndex.length == 0) {
            stopPlay(nativeId);
            return;
        }
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            BgmInfo bgmInfo = mPlayerMap.get(nativeId);
            if (bgmInfo != null
                    && TextUtils.equals(stickerDir, bgmInfo.stickerDir)
                    && bgmInfo.index < showIndex.length) {
                int showS = showIndex[bgmInfo.index];
                final MediaPlayer mPlayer = bgmInfo.player;
                if (mPlayer != null) {
                    try {
                        Logger.debug(TAG, "show = " + showS);
                        if (showS == 0) {
                            if (mPlayer.isPlaying()) {
                                Logger.debug(TAG, "player pause");
                                mPlayer.seekTo(0);
                                mPlayer.pause();
                            }
                        } else {
                            // A value of 1 is only logged here; it starts playback like any other
                            // non-zero value and does not seek.
                            if (showS == 1) {
                                Logger.debug(TAG, "player seekTo 0");
                            }
                            if (!mPlayer.isPlaying()) {
                                mPlayer.start();
                                Logger.debug(TAG, "player start");
                            }
                        }
                    } catch (IllegalStateException e) {
                        Logger.error(TAG, "MediaPlayer IllegalStateException");
                    }
                }
            }
        }
    }

    public void setBgmInfo(Context context, int nativeId, String stickerDir, int index,
                           String bgmName, boolean isAssetsDir) {
        // Releasing the previous player first means a new sticker on the same id never leaves two
        // players looping. An empty directory or name, or index -1, then returns with the entry
        // reset to index -1 and an empty directory.
        recycle(nativeId);
        if (TextUtils.isEmpty(stickerDir)
                || TextUtils.isEmpty(bgmName)
                || index == -1) {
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
        Logger.debug(TAG, "bgmInfo = " + bgmInfo.toString());
        final MediaPlayer player = new MediaPlayer();
        player.setLooping(true);
        try {
            // Example: stickerDir "/data/stk" and bgmName "song" give "/data/stk/BGM/song.m4a"; a
            // name already ending in .m4a is not extended.
            String path = stickerDir
                    + (isAssetsDir ? "/_BGM/" : "/BGM/")
                    + bgmName + (bgmName.endsWith(".m4a") ? "" :
                    ".m4a");
            // A leading slash marks an absolute file path; anything else is opened through the
            // AssetManager. Its descriptor is closed in finally once setDataSource has taken the
            // offset and length.
            if (stickerDir.startsWith("/")) {
                //sticker from local file
                player.setDataSource(path);
            } else { //sticker from assets
                AssetFileDescriptor afd = context.getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            }
            player.setVolume(1, 1);
            // prepareAsync returns at once; the player becomes ready only when preparation
            // completes in the background.
            player.prepareAsync();
            // Assigned only after setup succeeds; on an IOException the new player is released and
            // the entry is left with none.
            bgmInfo.player = player;
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            bgmInfo.player = null;
            // Clearing the directory makes the face-driven start check and the show-array check
            // fail for any real sticker directory.
            bgmInfo.stickerDir = "";
        }
    }

    public void adjustVolume(float volume) {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            // Clamped to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. The same level goes to both
            // channels of each bound player.
            float realVolume = Math.min(Math.max(volume, 0.0F), 1.0F);
            Logger.debug(TAG, "adjust volume = " + realVolume);
            for (int i = 0, size = mPlayerMap.size(); i < size; i++) {
                final BgmInfo bgmInfo = mPlayerMap.get(mPlayerMap.keyAt(i));
                if (bgmInfo == null) {
                    return;
                }
                if (bgmInfo.player != null) {
                    try {
                        bgmInfo.player.setVolume(realVolume, realVolume);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Pauses without seeking, so a later start resumes where the track stopped.
     */
    private void stopPlay(int nativeId) {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            BgmInfo bgmInfo = mPlayerMap.get(nativeId);
            if (bgmInfo == null) {
                return;
            }
            final MediaPlayer mPlayer = bgmInfo.player;
            if (mPlayer != null) {
                try {
                    if (mPlayer.isPlaying()) {
                        Logger.debug(TAG, "player pause");
                        mPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "MediaPlayer IllegalStateException");
                }
            }
        }
    }

    public void stopPlay() {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            for (int i = 0, size = mPlayerMap.size(); i < size; i++) {
                stopPlay(mPlayerMap.keyAt(i));
            }
        }
    }

    private void recycle(int nativeId) {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            BgmInfo bgmInfo = mPlayerMap.get(nativeId);
            if (bgmInfo == null) {
                return;
            }
            // The entry stays in the map, reset to index -1 and an empty directory, and is reused
            // by the next setBgmInfo for this id.
            bgmInfo.index = -1;
            bgmInfo.stickerDir = "";
            final MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                } catch (IllegalStateException e) {
                    Logger.error(TAG, "MediaPlayer IllegalStateException");
                }
            }
        }
    }

    public void recycle() {
        if (mPlayerMap != null && mPlayerMap.size() > 0) {
            for (int i = 0, size = mPlayerMap.size(); i < size; i++) {
                recycle(mPlayerMap.keyAt(i));
            }
        }
    }

    /**
     * index is this track's slot in the show arrays passed to play, with -1 meaning none; an empty
     * stickerDir means no sticker is bound.
     */
    private class BgmInfo {
        int nativeId;
        String stickerDir;
        String bgmName;
        MediaPlayer player;
        int index;

        BgmInfo() {
            stickerDir = "";
            bgmName = "";
            player = null;
            index = -1;
        }

        @Override
        public String toString() {
            return "BgmInfo{"
                    + "nativeId=" + nativeId
                    + ", stickerDir='" + stickerDir + '\''
                    + ", bgmName='" + bgmName + '\''
                    + ", index=" + index
                    + '}';
        }
    }
}
