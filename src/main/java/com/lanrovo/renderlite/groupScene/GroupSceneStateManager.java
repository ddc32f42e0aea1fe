/*
 * Bridges native group-scene events to Java for each native id. createGroupSceneCycleCallback
 * builds a callback bound to one id and stores it; each event logs on the calling thread, then
 * posts its work to a Handler bound to the constructing thread's Looper. On that thread, events
 * configure or drive the group-scene and sticker music players and forward to the listener
 * registered for the same id through setOnGroupSceneStateChangeListener. Info-changed events
 * decode a status bit mask into a new GroupSceneState. onPause pauses both players; onDestroy
 * drops pending posts, clears both maps and releases the players.
 */
package com.lanrovo.renderlite.groupScene;

import com.cydelor.render.groupScene.NativeGroupSceneCallback;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.lanrovo.renderlite.sticker.StickerMusicPlayer;
import com.cydelor.common.utils.Logger;

import java.util.Arrays;

public class GroupSceneStateManager {

    private final static String TAG = "GroupSceneStateManager";

    //groupScene ID -> native call
    private SparseArray<NativeGroupSceneCallback> mNativeGroupSceneCallbackMap;

    //groupScene ID -> java call Listener
    private SparseArray<OnGroupSceneChangeListener> mJavaGroupSceneCallbackMap;

    //group scene music play
    private GroupSceneMusicPlayer mGroupSceneMusicPlayer;

    //group stk music play
    private StickerMusicPlayer mMusicPlayer;
    /**
     * Storing the application context means this object does not keep a shorter-lived context
     * alive.
     */
    private Context mContext;
    private Handler mHandler;

    public GroupSceneStateManager(Context context) {
        mContext = context.getApplicationContext();
        mNativeGroupSceneCallbackMap = new SparseArray<>();
        mJavaGroupSceneCallbackMap = new SparseArray<>();
        mGroupSceneMusicPlayer = new GroupSceneMusicPlayer();
        mMusicPlayer = new StickerMusicPlayer();
        // A no-argument Handler binds to the Looper of the constructing thread, so the constructor
        // needs a thread with a Looper, and every posted runnable, including all player calls,
        // runs on that thread.
        mHandler = new Handler();
    }

    /**
     * Stores the callback under the id, replacing any earlier one for that id.
     */
    public NativeGroupSceneCallback createGroupSceneCycleCallback(int nativeId) {
        NativeGroupSceneCallback callback = createNGroupSceneCallback(nativeId);
        mNativeGroupSceneCallbackMap.put(nativeId, callback);
        return callback;
    }

    private NativeGroupSceneCallback createNGroupSceneCallback(int nativeId) {
        return new NativeGroupSceneCallback() {
            @Override
            public void onGroupSceneStkInit(int count, final String stkDir, final int bgmIndex, final String bgmDir, final int magicVoiceType) {
                Logger.warn(TAG, "onGroupSceneStkInit stkDir " + stkDir + " bgmDir " + bgmDir + " magicVoiceType " + magicVoiceType);
                // Posting moves the player setup and the listener call off the native calling
                // thread and keeps them in order with the other posted events.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMusicPlayer.setBgmInfo(mContext, nativeId, stkDir, bgmIndex, bgmDir, true);
                        // The listener is looked up when the runnable runs, so one registered
                        // between the event and its execution still receives it.
                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null)
                            listener.onGroupSceneStkInit(stkDir, magicVoiceType);
                    }
                });
            }

            @Override
            public void onGroupSceneInfoInit(int count, final String dir, final int bgmIndex, final String bgmDir, final int magicVoiceType) {
                Logger.warn(TAG, "onGroupSceneInfoInit sceneDir " + dir + " bgmDir " + bgmDir + " voiceMagicType " + magicVoiceType);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGroupSceneMusicPlayer.setBgmInfo(mContext, nativeId, dir, bgmIndex, bgmDir);
                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null)
                            listener.onGroupSceneInfoInit(dir, magicVoiceType);
                    }
                });

                // Both runnables go to the same handler, so setBgmInfo runs before this play; 500
                // ms later it starts only if the stored directory still equals dir.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGroupSceneMusicPlayer.play(nativeId, dir);
                    }
                }, 500);
            }

            @Override
            public void onGroupSceneShow(int count, final String dir, final int[] showSwitch) {

                // Builds a string such as ",1,0" for {1, 0}; it is used only for the log line.
                if (showSwitch != null && showSwitch.length > 0) {
                    int len = showSwitch.length;
                    String index = "";
                    for (int i = 0; i < len; ++i) {
                        index += ("," + showSwitch[i]);
                    }
                    Logger.info(TAG, "onGroupSceneShow sceneDir " + dir + " " + showSwitch.length
                            + " index:" + index);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showSwitch != null) {
                            // The sticker player receives dir with "/Scene" appended, so "x"
                            // becomes "x/Scene"; a null switch array is not passed on.
                            mMusicPlayer.play(nativeId, dir + "/Scene", showSwitch);
                        }
                    }
                });
            }

            @Override
            public void onGroupSceneInfoChanged(int count, final String dir, final int status, final int[][] showIndex) {
                // The nested show indices are formatted only for the log message.
                String msg = "{ ";
                if (showIndex != null)
                    for (int i = 0; i < showIndex.length; i++) {
                        msg += (Arrays.toString(showIndex[i]) + " ,");
                    }
                msg += " }";
                final String message = msg;
                Logger.warn(TAG, "onGroupSceneInfoChanged status " + Integer.toBinaryString(status) + " show index " + message);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGroupSceneChangeListener listener = mJavaGroupSceneCallbackMap.get(nativeId);
                        if (listener != null) {
                            // A fresh state is built for each event, and the path is set before
                            // parsing because isFourGrid is derived from it.
                            GroupSceneState state = new GroupSceneState();
                            state.groupScenePath = dir;
                            listener.onGroupSceneInfoChanged(
                                    parseGroupSceneState(
                                            state,
                                            status
                                    ),
                                    showIndex);
                        }
                    }
                });
            }
        };
    }

    private GroupSceneState parseGroupSceneState(GroupSceneState state, int status) {
        // Each flag reads one bit of status, starting at bit 0; for example, status 9 (binary
        // 1001) sets only isValid and isNeedFace.
        state.isValid = (((status >> 0) & 0x1) == 1);
        state.isMouthOpen = (((status >> 1) & 0x1) == 1);
        state.isEyeBlink = (((status >> 2) & 0x1) == 1);

        state.isNeedFace = (((status >> 3) & 0x1) == 1);
        state.isNeedMouth = (((status >> 4) & 0x1) == 1);
        state.isNeedBlink = (((status >> 5) & 0x1) == 1);

        state.isNeedFrontCam = (((status >> 6) & 0x1) == 1);
        state.isNeedBackCam = (((status >> 7) & 0x1) == 1);
        state.isNeedLandscape = (((status >> 8) & 0x1) == 1);
        state.isNeedPortrait = (((status >> 9) & 0x1) == 1);
        state.isNeedVideo = (((status >> 10) & 0x1) == 1);
        // isFourGrid is not taken from status: it is true whenever the path does not end with
        // "Scene", so "a/Scene" gives false and "a/Grid" gives true.
        state.isFourGrid = !state.groupScenePath.endsWith("Scene");
        state.isBgm = (((status >> 12) & 0x1) == 1);
        state.isMagic = (((status >> 13) & 0x1) == 1);
        return state;
    }

    /**
     * The same level goes to both players; the group-scene player clamps it to 0..1.
     */
    public void setBgmVolume(float volume) {
        mMusicPlayer.adjustVolume(volume);
        mGroupSceneMusicPlayer.adjustVolume(volume);
    }

    public void setOnGroupSceneStateChangeListener(int nativeId, OnGroupSceneChangeListener listener) {
        mJavaGroupSceneCallbackMap.put(nativeId, listener);
    }

    /**
     * Only pauses playback; the players keep their resources for a later resume.
     */
    public void onPause() {
        mMusicPlayer.stopPlay();
        mGroupSceneMusicPlayer.stopPlay();
    }

    public void onDestroy() {
        // Callbacks already posted to mHandler are dropped.
        mHandler.removeCallbacksAndMessages(null);
        mNativeGroupSceneCallbackMap.clear();
        mJavaGroupSceneCallbackMap.clear();
        // Pending posts were removed first, so none of them run against the players released here.
        mMusicPlayer.recycle();
        mGroupSceneMusicPlayer.recycle();
    }
}
