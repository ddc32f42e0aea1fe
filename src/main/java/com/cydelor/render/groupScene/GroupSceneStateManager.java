/*
 * Turns group-scene events from native render code into Java-side state, music playback and
 * listener calls. createGroupSceneCycleCallback builds a callback bound to one nativeId and stores
 * it. Each event is logged on the calling thread, then its work is posted to mHandler. There it
 * looks up the listener registered under the same nativeId and drives the two music players.
 * Status words are unpacked by parseGroupSceneState. onPause stops both players, setBgmVolume
 * adjusts both, and onDestroy drops queued work, clears both maps and recycles the players.
 */
package com.cydelor.render.groupScene;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtils;
import com.lanrovo.renderlite.sticker.StickerMusicPlayer;

import java.util.Arrays;

public class GroupSceneStateManager {
    private final static String TAG = "GroupSceneStateManager";
    /**
     * Callbacks handed to native code, kept by nativeId until onDestroy clears the map.
     */
    private SparseArray<NativeGroupSceneCallback> mNativeGroupSceneCallbackMap;
    /**
     * Listeners keyed by the same nativeId. They are read only when each posted event runs, so a
     * listener set after an event arrives but before it runs still receives it.
     */
    private SparseArray<OnGroupSceneChangeListener> mJavaGroupSceneCallbackMap;
    private GroupSceneMusicPlayer mGroupSceneMusicPlayer;
    private StickerMusicPlayer mMusicPlayer;
    private Context mContext;

    private Handler mHandler;

    public GroupSceneStateManager(Context context) {
        mContext = context.getApplicationContext();
        mNativeGroupSceneCallbackMap = new SparseArray<>();
        mJavaGroupSceneCallbackMap = new SparseArray<>();
        mGroupSceneMusicPlayer = new GroupSceneMusicPlayer();
        mMusicPlayer = new StickerMusicPlayer();
        // The no-argument constructor binds the handler to the looper of the thread that builds
        // this manager, so that thread needs a Looper, and every posted event runs there.
        mHandler = new Handler();
    }

    /**
     * The returned callback ignores the id argument of every event and uses the captured nativeId
     * to pick the listener and the player slot.
     */
    private NativeGroupSceneCallback createNGroupSceneCallback(final int nativeId) {
        return new NativeGroupSceneCallback() {
            @Override
            public void onGroupSceneInfoChanged(int id, final String sceneDir, final int status, final int[][] showIndex) {
                // Builds log-only text of the index rows: {{1,2},{3}} gives "{ [1, 2] ,[3] , }",
                // and a null array gives "{  }".
                String text = "{ ";
                if (showIndex != null) {
                    for (int i = 0; i < showIndex.length; i++) {
                        String s = Arrays.toString(showIndex[i]) + " ,";
                        text = text + s;
                    }
                }
                text = text + " }";

                LogUtils.d(TAG, "onGroupSceneInfoChanged status " + Integer.toBinaryString(status) + " show index " + text);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null) {
                            // A fresh state is built for each event, and the path is set first
                            // because parseGroupSceneState reads it.
                            GroupSceneState state = new GroupSceneState();
                            state.groupScenePath = sceneDir;
                            listener.onGroupSceneInfoChanged(parseGroupSceneState(state, status), showIndex);
                        }
                    }
                });
            }

            @Override
            public void onGroupSceneInfoInit(int id, final String sceneDir, final int bgmIndex, final String bgmDir, final int voiceMagicType) {
                LogUtils.d(TAG, "onGroupSceneInfoInit sceneDir " + sceneDir + " bgmDir " + bgmDir + " voiceMagicType " + voiceMagicType);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGroupSceneMusicPlayer.setBgmInfo(mContext, nativeId, sceneDir, bgmIndex, bgmDir);

                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null) {
                            listener.onGroupSceneInfoInit(sceneDir, voiceMagicType);
                        }
                    }
                });

                // Play is posted 500 ms after the setup above on the same handler, so setBgmInfo
                // has already run for this nativeId; onDestroy removes it if it is still pending.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGroupSceneMusicPlayer.play(nativeId, sceneDir);
                    }
                }, 500);
            }

            @Override
            public void onGroupSceneShow(int id, final String sceneDir, final int[] showSwitch) {
                // The log text puts a comma before each value, so {1,0,1} gives ",1,0,1"; nothing
                // is logged for a null or empty array.
                if (showSwitch != null && showSwitch.length > 0) {
                    int length = showSwitch.length;
                    String shows = "";
                    for (int i = 0; i < length; i++) {
                        shows = shows + "," + showSwitch[i];
                    }
                    LogUtils.log(TAG, "onGroupSceneShow sceneDir " + sceneDir + " " + showSwitch.length + " index:" + shows);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null array plays nothing, but an empty one is still passed to the
                        // player, with the path sceneDir + "/Scene".
                        if (showSwitch != null) {
                            mMusicPlayer.play(nativeId, sceneDir + "/Scene", showSwitch);
                        }
                    }
                });
            }

            @Override
            public void onGroupSceneStkInit(int id, final String stkDir, final int bgmIndex, final String bgmDir, final int voiceMagicType) {
                LogUtils.d(TAG, "onGroupSceneStkInit stkDir " + stkDir + " bgmDir " + bgmDir + " magicVoiceType " + voiceMagicType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sticker init feeds the sticker music player, not the group-scene one,
                        // and passes true as the last argument.
                        mMusicPlayer.setBgmInfo(mContext, nativeId, stkDir, bgmIndex, bgmDir, true);

                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null) {
                            listener.onGroupSceneStkInit(stkDir, voiceMagicType);
                        }
                    }
                });
            }
        };
    }

    /**
     * Reads one bit per flag, counting up from bit 0: status 3 (binary 11) sets only isValid and
     * isMouthOpen, and 4096 (bit 12) sets isBgm. isFourGrid comes from the path instead, true
     * unless groupScenePath ends with "Scene", so the path must be non-null.
     */
    private GroupSceneState parseGroupSceneState(GroupSceneState state, int status) {
        state.isValid = (status >> 0 & 1) == 1;
        state.isMouthOpen = (status >> 1 & 1) == 1;
        state.isEyeBlink = (status >> 2 & 1) == 1;
        state.isNeedFace = (status >> 3 & 1) == 1;
        state.isNeedMouth = (status >> 4 & 1) == 1;
        state.isNeedBlink = (status >> 5 & 1) == 1;
        state.isNeedFrontCam = (status >> 6 & 1) == 1;
        state.isNeedBackCam = (status >> 7 & 1) == 1;
        state.isNeedLandscape = (status >> 8 & 1) == 1;
        state.isNeedPortrait = (status >> 9 & 1) == 1;
        state.isNeedVideo = (status >> 10 & 1) == 1;
        state.isFourGrid = !state.groupScenePath.endsWith("Scene");
        state.isBgm = (status >> 12 & 1) == 1;
        state.isMagic = (status >> 13 & 1) == 1;
        return state;
    }

    /**
     * Builds the callback for nativeId and stores it, replacing any earlier callback under the
     * same id.
     */
    public NativeGroupSceneCallback createGroupSceneCycleCallback(int nativeId) {
        NativeGroupSceneCallback callback = createNGroupSceneCallback(nativeId);
        mNativeGroupSceneCallbackMap.put(nativeId, callback);
        return callback;
    }

    /**
     * Clears both maps and drops callbacks still queued on the handler.
     */
    public void onDestroy() {
        // Clearing the handler first keeps pending events, including a delayed play, from running
        // against recycled players or emptied maps.
        mHandler.removeCallbacksAndMessages(null);
        mNativeGroupSceneCallbackMap.clear();
        mJavaGroupSceneCallbackMap.clear();
        mMusicPlayer.recycle();
        mGroupSceneMusicPlayer.recycle();
    }

    public void onPause() {
        mMusicPlayer.stopPlay();
        mGroupSceneMusicPlayer.stopPlay();
    }


    public void setBgmVolume(float volume) {
        mMusicPlayer.adjustVolume(volume);
        mGroupSceneMusicPlayer.adjustVolume(volume);
    }

    /**
     * Registers or replaces the listener for nativeId; events for ids with no listener still drive
     * the music players.
     */
    public void setOnGroupSceneStateChangeListener(int nativeId, OnGroupSceneChangeListener listener) {
        mJavaGroupSceneCallbackMap.put(nativeId, listener);
    }

}
