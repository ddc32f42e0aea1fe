/*
 * Drives the sticker layer of the render engine: path setters fill the ParamSticker, and every
 * commit first reports the path to CameraStickerManager. The constructor registers a lifecycle
 * listener with the engine for this effect's id. That listener forwards frame ticks and
 * background-music changes to the BgmListener and state updates to a prompt listener. The
 * bgmEnabled and frameCallbackEnabled flags gate those callbacks until resetSticker turns them
 * back on and drops the second prompt listener.
 */
package com.melnetor.selfie.camera.effect;

import android.text.TextUtils;
import android.util.Log;

import com.melnetor.selfie.camera.audio.BgmListener;
import com.melnetor.util.ScenePathUtils;
import com.cydelor.stickersdk.sticker.CameraStickerManager;
import com.cydelor.common.utils.ArchiveUtils;
import com.cydelor.render.param.ParamSticker;
import com.cydelor.render.renderview.UFRenderView;
import com.cydelor.render.sticker.IStickerLifecycle;
import com.cydelor.render.sticker.StickerState;
import com.cydelor.sticker.server.response.Sticker;

import java.util.Arrays;

public class StickerEffect extends BaseEffect<ParamSticker> {

    private static final String TAG = "j";

    /**
     * Slot 0 is filled by the first addPromptListener call and kept; slot 1 takes later calls and
     * is cleared by resetSticker. Callbacks go to slot 1 when it is set, otherwise to slot 0,
     * never to both.
     */
    private final PromptListener[] promptListeners = new PromptListener[2];

    private BgmListener bgmListener;

    private boolean bgmEnabled = true;
    private boolean frameCallbackEnabled = true;
    public interface PromptListener {
        void onUserPromptsChanged(StickerState state);
    }

    public StickerEffect(UFRenderView view) {
        super(view, 8256);
        initStickerListener();
    }

    /**
     * Runs from the constructor, after the base class has set id.
     */
    private void initStickerListener() {
        // An id of -1 means the engine did not create the effect, so no lifecycle callbacks
        // are registered.
        if (this.id == -1) {
            Log.e(TAG, "sticker native id init error !!!");
            return;
        }
        renderView.getEngine().setStickerLifecycle(id, new IStickerLifecycle() {
            @Override
            public void onFrameChanged(int id, String resPath, int frame, int total) {
                if (frameCallbackEnabled && isNotNull(bgmListener)) {
                    bgmListener.onStickerFrame(frame);
                }
            }

            @Override
            public void onStatePrepared(int id, String resPath, StickerState stickerState) {

            }

            @Override
            public void onStateUpdated(int id, String resPath, StickerState stickerState) {
                if (isNotNull(promptListeners[1])) {
                    promptListeners[1].onUserPromptsChanged(stickerState);
                } else if (isNotNull(promptListeners[0])) {
                    promptListeners[0].onUserPromptsChanged(stickerState);
                }
            }

            @Override
            public void onStateFinished(int id, String resPath, StickerState stickerState) {
                if (isNotNull(promptListeners[1])) {
                    promptListeners[1].onUserPromptsChanged(stickerState);
                } else if (isNotNull(promptListeners[0])) {
                    promptListeners[0].onUserPromptsChanged(stickerState);
                }
            }

            @Override
            public void onBgmChanged(int id, String resPath, String bgm, int duration) {
                // Builds resPath/_BGM/bgm and adds the .m4a extension when it is missing; if that
                // file doesn't exist, the BGM folder is tried instead. For example, "s/_BGM/song"
                // becomes "s/_BGM/song.m4a", or "s/BGM/song.m4a" when the first is absent. A name
                // already ending in .m4a is used without an existence check.
                if (bgmEnabled && isNotNull(bgmListener)) {
                    StringBuilder bgmPathBuilder = new StringBuilder();
                    bgmPathBuilder.append(resPath).append("/_BGM/").append(bgm);
                    String bgmPath = bgmPathBuilder.toString();
                    if (!bgmPath.endsWith(".m4a")) {
                        bgmPath += ".m4a";
                        if (!ArchiveUtils.exists(bgmPath)) {
                            bgmPath = bgmPath.replace("_BGM", "BGM");
                        }
                    }
                    bgmListener.handleAction(bgmPath, 1, false);
                }
            }
        });
    }

    /**
     * resUpdated is true when no sticker path is set or the argument differs from the stored path;
     * the comparison uses the raw argument, while the stored path is normalized. An empty argument
     * leaves encrypted false.
     */
    public void setSticker(String stickerPath) {
        param.resUpdated = ScenePathUtils.isEmptyPath(param.resPath) || !param.resPath.equals(stickerPath);
        param.resPath = ScenePathUtils.normalizeScenePath(stickerPath);
        param.encrypted = !TextUtils.isEmpty(stickerPath);
        commitParam();
    }

    /**
     * Set (new)sticker with native indeces.
     *
     * @param sceneId sticker path means sceneId
     * @param indexTable native indexes, may be null
     */
    public void setStickerWithIndexes(String sceneId, int[][] indexTable) {
        param.resUpdated = Sticker.isEmpty(param.resPath) || !param.resPath.equals(sceneId);
        param.indexTable = indexTable;
        param.resPath = ScenePathUtils.normalizeScenePath(sceneId);
        param.encrypted = !TextUtils.isEmpty(sceneId);

        // A non-null index table switches the param to looping auto-play and sets render mode 1 on
        // the view; null leaves those settings as they were.
        if (indexTable != null) {
            param.loop = true;
            param.autoPlay = true;
            renderView.setRenderMode(1);

            int cnt = 0;
            for (int[] idx : indexTable) {
                Log.d(TAG, "Sticker. index[" + (cnt++) + "]=" + Arrays.toString(idx));
            }
        }

        commitParam();
    }

    /**
     * Switches to the "sticker/-1000.bundle" path and commits only when a different, non-empty
     * path is set; the listener and flag resets happen regardless.
     */
    public void resetSticker() {
        if (!TextUtils.isEmpty(param.resPath)
                && !TextUtils.equals(param.resPath, "sticker/-1000.bundle")) {
            param.resUpdated = true;
            param.resPath = "sticker/-1000.bundle";
            param.encrypted = true;
            commitParam();
        }
        promptListeners[1] = null;
        bgmEnabled = true;
        frameCallbackEnabled = true;
    }

    /**
     * A third or later call overwrites slot 1.
     */
    public void addPromptListener(PromptListener promptListener) {
        if (promptListeners[0] == null) {
            promptListeners[0] = promptListener;
        } else {
            promptListeners[1] = promptListener;
        }
    }

    @Override
    protected void commitParam() {
        // the sticker shown is what the pre-editor reports a photo was taken with
        CameraStickerManager.getInstance().setCurrentStickerRes(param.resPath);
        super.commitParam();
    }

    /**
     * Falls back to "sticker/-1000.bundle" only when param is null; otherwise returns the stored
     * path as is, which may be empty.
     */
    public String getStickerPath() {
        String path = "sticker/-1000.bundle";
        if (isNotNull(param)) {
            path = param.resPath;
        }
        return path;
    }

    /**
     * Reads back from the engine for this effect's id rather than returning the indexTable last
     * set.
     */
    public int[][] getIndexes() {
        return renderView.getEngine().getLandmarks(id);
    }

    public void setBgmListener(BgmListener l) {
        this.bgmListener = l;
    }

    /**
     * Stays off until resetSticker.
     */
    public void disableBgm() {
        bgmEnabled = false;
    }

    public void disableFrameCallback() {
        frameCallbackEnabled = false;
    }
}
