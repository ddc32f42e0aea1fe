/*
 * Connects native sticker callbacks to Java listeners and to the background-music player, all
 * keyed by the same nativeId. createStkCycleCallback returns a NativeStkCallback whose methods log
 * on the calling thread and post the real work to mHandler. Music control and listener calls
 * therefore run on the thread that built this manager. onStkInit binds the track and notifies the
 * listener, onStkShow drives per-track playback, and onStkStateChanged decodes the status bits
 * into a StickerState. onPause pauses all tracks, and onDestroy drops pending posts, forgets
 * callbacks and listeners, and releases the players.
 */
package com.lanrovo.renderlite.sticker;

import com.cydelor.render.sticker.NativeStkCallback;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.cydelor.common.utils.Logger;

import java.util.Arrays;

public class StickerStateManager {
    private static final String TAG = "StickerStateManager";

    private Context mContext;
    private SparseArray<NativeStkCallback> mNativeCallbackMap;
    private SparseArray<OnStickerStateChangeListener> mJavaCallbackMap;
    private StickerMusicPlayer mMusicPlayer;
    private Handler mHandler;

    public StickerStateManager(Context context) {
        // Holding the application context keeps the manager from pinning a shorter-lived context,
        // such as an Activity, while it opens assets.
        mContext = context.getApplicationContext();
        mNativeCallbackMap = new SparseArray<>();
        mJavaCallbackMap = new SparseArray<>();
        mMusicPlayer = new StickerMusicPlayer();
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a thread that has one, usually the main thread.
        mHandler = new Handler();
    }

    public NativeStkCallback createStkCycleCallback(int nativeId) {
        NativeStkCallback callback = createNStkCallback(nativeId);
        // Registering replaces any callback already stored for this id, and the map holds the
        // callback until onDestroy.
        mNativeCallbackMap.put(nativeId, callback);
        return callback;
    }

    private NativeStkCallback createNStkCallback(final int nativeId) {
        return new NativeStkCallback() {
            @Override
            public void onStkInit(final int code, final String stkDir, final int bgmIndex,
                                  final String bgmDir, final int magicVoice) {
                Logger.error(TAG, "onStickerInit stkDir " + stkDir
                        + " bgmIndex " + bgmIndex
                        + " bgmDir " + bgmDir);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The player is keyed by nativeId, the same key play and the listener use,
                        // so playback can find the track. The track is always opened as a file
                        // path or asset path, never the _BGM layout.
                        mMusicPlayer.setBgmInfo(
                                mContext, nativeId, stkDir, bgmIndex, bgmDir, false);
                        // The listener is fetched when the task runs, so a listener set after the
                        // native call but before the post executes is still notified.
                        OnStickerStateChangeListener listener = mJavaCallbackMap.get(nativeId);
                        if (listener != null) {
                            listener.onStickerInit(stkDir, magicVoice);
                        }
                    }
                });
            }

            @Override
            public void onStkShow(int code, final String stkDir, final int[] showIndex) {
                if (showIndex != null && showIndex.length > 0) {
                    String showStr = "";
                    for (int i = 0, length = showIndex.length; i < length; i++) {
                        showStr += "," + showIndex[i];
                    }
                    Logger.info(TAG, "onStickerShow stkDir " + stkDir + " "
                            + showIndex.length + " index:" + showStr);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty array still reaches play, which pauses this id's track; only
                        // null is ignored.
                        if (showIndex != null) {
                            mMusicPlayer.play(nativeId, stkDir, showIndex);
                        }
                    }
                });
            }

            @Override
            public void onStkStateChanged(int code, final String stkDir, final int status,
                                          final int[][] showIndex) {
                String str = "{ ";
                if (showIndex != null) {
                    for (int i = 0; i < showIndex.length; i++) {
                        String tmp = Arrays.toString(showIndex[i]) + " ,";
                        str += tmp;
                    }
                }
                str += " }";
                Logger.error(TAG, "onStickerStateChanged status " + Integer.toBinaryString(status)
                        + " show index " + str);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnStickerStateChangeListener listener = mJavaCallbackMap.get(nativeId);
                        if (listener != null) {
                            // A fresh StickerState is built for each change, so a listener may
                            // keep it without later updates altering it.
                            StickerState state = new StickerState();
                            state.stickerPath = stkDir;
                            listener.onStickerStateChanged(
                                    parseStickerState(state, status), showIndex);
                        }
                    }
                });
            }
        };
    }

    /**
     * Bit n of stkState sets one flag. Example: 0x1009 has bits 0, 3 and 12 set, so isValid,
     * isNeedFace and isBgm are true and the rest are false. isFourGrid needs stickerPath to be set
     * before this call.
     */
    private StickerState parseStickerState(StickerState stickerState, int stkState) {
        stickerState.isValid = ((stkState >> 0) & 0x01) == 1;
        stickerState.isMouthOpen = ((stkState >> 1) & 0x01) == 1;
        stickerState.isEyeBlink = ((stkState >> 2) & 0x01) == 1;
        stickerState.isNeedFace = ((stkState >> 3) & 0x01) == 1;
        stickerState.isNeedMouth = ((stkState >> 4) & 0x01) == 1;
        stickerState.isNeedBlink = ((stkState >> 5) & 0x01) == 1;
        stickerState.isNeedFrontCam = ((stkState >> 6) & 0x01) == 1;
        stickerState.isNeedBackCam = ((stkState >> 7) & 0x01) == 1;
        stickerState.isNeedLandscape = ((stkState >> 8) & 0x01) == 1;
        stickerState.isNeedPortrait = ((stkState >> 9) & 0x01) == 1;
        stickerState.isNeedVideo = ((stkState >> 10) & 0x01) == 1;
        stickerState.isFourGrid = !stickerState.stickerPath.endsWith("Scene");
        stickerState.isBgm = ((stkState >> 12) & 0x01) == 1;
        stickerState.isMagic = ((stkState >> 13) & 0x01) == 1;
        return stickerState;
    }

    public void setBgmVolume(float volume) {
        // Applies to every bound track at once; the player clamps the value to [0, 1].
        mMusicPlayer.adjustVolume(volume);
    }

    public void setOnStickerStateChangeListener(int nativeId, OnStickerStateChangeListener listener) {
        // Storing null stops notifications for this id, since the posted tasks skip a null
        // listener.
        mJavaCallbackMap.put(nativeId, listener);
    }

    public void onPause() {
        mMusicPlayer.stopPlay();
    }

    public void onDestroy() {
        // Posted tasks that are still pending are dropped.
        mHandler.removeCallbacksAndMessages(null);
        // Clearing the maps drops references to callbacks and listeners; the players are then
        // stopped and released.
        mNativeCallbackMap.clear();
        mJavaCallbackMap.clear();
        mMusicPlayer.recycle();
    }
}
