/*
 * Plays a slide template. It loads the resource JSON through FileResProvider into a
 * PreviewManager, drives playback with a Timeline, and reaches the render thread through the
 * PlayerCallback's queues. setResJson loads the model, reports load finished and prepares the
 * timeline. Timeline events then queue render tasks on an EventQueue under ids 10 and 20, clearing
 * stale ones first. Each task posts a draw to the callback and blocks on renderLock until a posted
 * marker notifies it or the wait times out. Init, uninit and prepare waits post work and poll
 * until it has run or the surface is no longer ready, and destroy tears these pieces down in a
 * fixed order.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.controller.BaseController;
import com.cydelor.slideplayersdk.events.EventQueue;
import com.cydelor.slideplayersdk.listener.PlayerCallback;
import com.cydelor.slideplayersdk.manager.SPConfigManager;
import com.cydelor.slideplayersdk.model.RenderParam;
import com.cydelor.slideplayersdk.model.SlideInfo;
import com.cydelor.slideplayersdk.param.ResParamBase;
import com.cydelor.slideplayersdk.param.SPResParam;
import com.cydelor.slideplayersdk.provider.impl.FileResProvider;
import com.cydelor.slideplayersdk.util.LockUtil;

import java.util.concurrent.Callable;

public final class SPController extends BaseController implements Timeline.TimelineListener, PreviewManager.EventListener {

    private static final String TAG = "SPController";

    private static final boolean legacyAndroid = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;

    private final FileResProvider resProvider;
    private final Timeline playController;
    private final EventQueue taskQueue;
    private final Point renderSize = new Point();
    /**
     * An empty array used only as a monitor: onRenderFinish waits on it, and the posted marker and
     * destroy notify it.
     */
    private final byte[] renderLock = new byte[0];
    private final PreviewManager resManager;

    private PlayerCallback listener;
    /**
     * Null until setResJson runs and again after destroy; timeline callbacks return early while it
     * is null.
     */
    private SlideInfo resInfo;

    /**
     * These flags are volatile because posted tasks set them while another thread polls them.
     */
    private volatile boolean glInited;
    private volatile boolean prepared;
    private volatile boolean destroyed;

    /**
     * A seek requested before resources load; prepareTimeline passes it to the timeline as an int
     * and then clears it.
     */
    private long pendingSeekTime;
    private int defaultFps = 25;

    SPController(Context context) {
        Context appContext = context.getApplicationContext();
        resProvider = new FileResProvider(appContext);
        playController = new Timeline(this);
        taskQueue = new EventQueue();
        resManager = new PreviewManager(appContext, this);
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.listener = callback;
    }

    @Override
    public SlideInfo getRenderer() {
        return resInfo;
    }

    @Override
    public SPConfigManager getConfigManager() {
        return resManager.getConfigManager();
    }

    @Override
    public int getStatus() {
        return playController.getState();
    }

    @Override
    public void setSize(int width, int height) {
        resManager.setSurfaceSizeInternal(width, height);
    }

    @Deprecated // use addResParam instead
    @Override
    public int getResourceIndex(int resType) {
        ResParamBase resParam = new ResParamBase();
        resParam.type = resType;
        // Only types 5 and 7 are forwarded. Any other type returns -1 without reaching the
        // manager.
        return (resType == 5 || resType == 7)
                ? addResParam(resParam)
                : -1;
    }

    public int addResParam(ResParamBase resParam) {
        return resManager.addResParam(resParam);
    }

    @Override
    public void setRegion(int resourceIndex, RectF region) {
        resManager.setLayerCrop(resourceIndex, region);
    }

    @Override
    public void setRenderParam(RenderParam param) {
        resManager.setRenderParam(param);
    }

    @Override
    public void setResParam(SPResParam param) {
        resManager.setResParam(param);
    }

    @Override
    @Deprecated // do nothing
    public void setResourceIndex(int resourceIndex) {
    }

    @Override
    public void setFrameRate(int fps) {
        // Zero or negative values are ignored, so the previous rate stays.
        if (fps > 0) {
            defaultFps = fps;
        }
    }

    @Override
    public boolean seekTo(long time) {
        // Before loading, only the latest requested time is kept, and false is returned to show
        // the seek is deferred.
        if (resInfo == null) {
            pendingSeekTime = time;
            return false;
        }
        playController.seek(time);
        return true;
    }

    public void loadRes(String resBasePath, String jsonName, boolean encrypt) {
        // For example, base "/res" and name "a.json" give "/res/a.json".
        String resPath = resBasePath + '/' + jsonName;
        Logger.info(TAG, "res json path: " + resPath + ", encrypt: " + encrypt);
        // The encrypt flag reaches the provider as 1 or 0.
        String resData = resProvider.getString(resPath, encrypt ? 1 : 0);
        Logger.info(TAG, "res json: " + resData);
        this.setResJson(resBasePath, resData, encrypt);
    }

    public void setResJson(String resBasePath, String resJson, boolean encrypted) {
        Logger.info(TAG, "res json string: " + resJson);
        // An empty JSON only logs a warning; loading still goes ahead.
        if (TextUtils.isEmpty(resJson)) {
            Logger.warn(TAG, "res json is null!");
        }

        // Once destroyed, no further resources are loaded and no callbacks fire.
        if (destroyed) {
            return;
        }

        resManager.loadRes(resBasePath, resJson, encrypted);
        resInfo = resManager.getResInfo();
        // Op 100 reaches the callback as onLoadResFinish, before the timeline is prepared.
        notifyStateChange(100);
        prepareTimeline();
    }

    /**
     * 预备播放
     */
    private void prepareTimeline() {
        Logger.info(TAG, "lifecycle op prepare");
        // A non-positive fps falls back to the set frame rate, 25 by default (40 ms per frame).
        int fps = resInfo.getFps() > 0 ? resInfo.getFps() : defaultFps;
        // Milliseconds per frame: 30 fps gives 1000 / 30 ≈ 33.3.
        float timeRatio = 1000f / fps;
        playController.prepare(resInfo.getLifetime(), (int) pendingSeekTime, timeRatio);
        // Cleared so that a later load starts from 0 unless another early seek arrives.
        pendingSeekTime = 0;
    }

    /**
     * 开始播放
     */
    @Override
    public void prepare() {
        Logger.info(TAG, "lifecycle op play");
        // This is only logged; play is still called when already playing.
        if (playController.isPlaying()) {
            Logger.info(TAG, "lifecycle op play: current is playing");
        }
        playController.play();
    }

    /**
     * 恢复播放
     */
    @Override
    public void play() {
        Logger.info(TAG, "lifecycle op resume");
        if (playController.isPlaying()) {
            Logger.info(TAG, "lifecycle op resume: current is playing");
            return;
        }
        playController.resume();
    }

    /**
     * 暂停播放
     */
    @Override
    public void finish() {
        Logger.info(TAG, "lifecycle op pause");
        // State 200 is the one the log reports as paused, and then pause is skipped.
        if (playController.getState() == 200) {
            Logger.info(TAG, "lifecycle op pause: current is paused");
            return;
        }
        playController.pause();
    }

    /**
     * 释放并销毁播放器
     */
    public void destroy() {
        Logger.debug(TAG, "lifecycle op destroy");
        // Set first so that timeline callbacks arriving during teardown return early.
        destroyed = true;
        playController.destroy();
        taskQueue.pauseQueue();
        // Wake a wait on renderLock before the queue is released, so a render waiting on it cannot
        // hold up teardown.
        LockUtil.notifyLock(renderLock);
        taskQueue.release();

        // Uninit runs while the manager still exists, and the listener is still set so the tasks
        // can be posted.
        waitGlUninit();
        resManager.destroy();
        resInfo = null;
        prepared = false;
        // Cleared last; after this, posting, rendering and callbacks all do nothing.
        listener = null;
    }

    @Override
    public void setVolume(float volume) {
        this.playController.seek((long) volume);
    }

    @Override
    public void setMuted(boolean holding) {
        // Ignored until the manager reports it is available.
        if (!resManager.isAvailable()) {
            return;
        }
        this.playController.setHoldSeek(holding);
    }

    /**
     * Activity 生命周期回调
     */
    public void onActiveResume() {
        Logger.debug(TAG, "lifecycle-onActiveResume");
        playController.onActivityResume();
    }

    public void onActivePause() {
        Logger.debug(TAG, "lifecycle-onActivePause");
        playController.onActivityPause();
    }

    /**
     * Returns at once if already inited. Otherwise it posts onGlInit and polls until glInited is
     * set or the surface stops being ready. With no listener the post is dropped and the poll ends
     * immediately.
     */
    private void waitGlInit() {
        if (glInited) {
            return;
        }
        long now = System.currentTimeMillis();
        this.postToGl(new Runnable() {
            @Override
            public void run() {
                onGlInit();
            }
        });
        LockUtil.pollUntil(5L, new Callable() {
            @Override
            public Boolean call() throws Exception {
                return glInited || !isSurfaceReady();
            }
        });

        Logger.warn(TAG, "lifecycle waitGLInit cost: " + (System.currentTimeMillis() - now));
    }

    /**
     * Uninit is posted only after a successful init. A marker task is posted after it, and the
     * poll ends when the marker has run or the surface is no longer ready.
     */
    private void waitGlUninit() {
        if (glInited) {
            postToGl(new Runnable() {
                @Override
                public void run() {
                    onGlUninit();
                }
            });
        }
        // A one-element array, so the anonymous task can set a value that the poll reads.
        final boolean[] res = new boolean[1];
        postToGl(new Runnable() {
            @Override
            public void run() {
                res[0] = true;
            }
        });
        long now = System.currentTimeMillis();
        LockUtil.pollUntil(5L, new Callable() {
            @Override
            public Boolean call() throws Exception {
                return res[0] || !isSurfaceReady();
            }
        });

        Logger.warn(TAG, "lifecycle waitGLUnInit cost: " + (System.currentTimeMillis() - now));
    }

    private void waitPrepareFinish() {
        if (prepared) {
            return;
        }
        long now = System.currentTimeMillis();
        // prepared becomes true only inside this posted task, which is what the poll waits for.
        this.postToGl(new Runnable() {
            @Override
            public void run() {
                prepared = true;
            }
        });
        LockUtil.pollUntil(5L, new Callable() {
            @Override
            public Boolean call() throws Exception {
                return prepared || !isSurfaceReady();
            }
        });
        Logger.warn(TAG,
                "lifecycle waitPrepareFinish cost: " + (System.currentTimeMillis() - now));
    }

    /**
     * timeline event listeners
     */
    @Override
    public void onOpEvent(Timeline timeline, int op, boolean isSilent) {
        // Events are dropped while nothing is loaded, the surface is not ready, or the player is
        // destroyed.
        if (resInfo == null || !this.isSurfaceReady() || destroyed) {
            return;
        }

        // Op 1 renders the frame at the current position, waits for init and prepare, then
        // autoplays if configured. A position above frame 0 goes through prepare(), which calls
        // timeline play; at frame 0 play() resumes instead.
        if (op == 1) {
            long now = System.currentTimeMillis();
            long timeInFrames = timeline.toFrames(timeline.getPosition());
            waitGlInit();
            resManager.renderPreview(timeInFrames);
            this.notifyRender(timeInFrames);
            waitPrepareFinish();
            Logger.warn(TAG, "lifecycle op prepare Finish cost: " +
                    (System.currentTimeMillis() - now));
            SPConfigManager configManager = getConfigManager();
            if (configManager != null && configManager.isAutoPlay()) {
                if (timeInFrames > 0) {
                    prepare();
                } else {
                    play();
                }
            }
        }
        // Ops 2 to 5 are forwarded to the manager with the matching call.
        if (op == 2) {
            resManager.prepare();
        }

        if (op == 3) {
            resManager.play();
        }
        if (op == 4) {
            resManager.finish();
        }
        if (op == 5) {
            resManager.stop();
        }
        // Silent ops change state without telling the callback.
        if (!isSilent) {
            notifyStateChange(op);
        }
    }

    @Override
    public void onTimeUpdate(Timeline timeline, long time) {
        if (this.resInfo == null || !this.isSurfaceReady() || destroyed) {
            return;
        }

        // clear outdated tasks
        taskQueue.removeEvents(new int[]{
                10,
                20,
        });
        // Audio is updated on every tick, before the end-of-lifetime check.
        resManager.updateAudio(time);

        // At or past the lifetime, loop restarts and otherwise stop is called; no frame is queued
        // for this tick.
        if (time >= this.resInfo.getLifetime()) {
            if (this.getConfigManager().isLoop()) {
                playController.restart();
            } else {
                this.playController.stop();
            }
        } else {
            final long from = timeline.toFrames(time);

            // Id 10 marks tick and hold-release renders, so the next tick's removeEvents drops
            // this task if it has not run yet. The task clears the view, renders, posts the draw
            // and then blocks until the frame finishes.
            taskQueue.queueEvent(10, new Runnable() {
                @Override
                public void run() {
                    notifySeekBegin();
                    resManager.renderPreview(from);
                    notifyRender(from);
                    onRenderFinish(from);
                }
            });
        }

        // Copied locally so that destroy nulling the field cannot cause a null call between the
        // check and the call.
        PlayerCallback listener = this.listener;
        if (listener != null) {
            listener.onProgress(time);
        }
    }

    @Override
    public void onHoldSeek(Timeline timeline, boolean holdSeek) {
        if (destroyed || this.resInfo == null) {
            return;
        }

        Logger.debug(TAG, "lifecycle op holdSeek " + holdSeek);
        // Holding mutes the manager. Releasing unmutes it and, when paused, queues a redraw at the
        // current position, since no tick will render it.
        if (holdSeek) {
            Logger.warn(TAG, "hold seek");
            resManager.setMuted(true);
        } else {
            long now = System.currentTimeMillis();
            resManager.setMuted(false);
            Logger.warn(TAG,
                    "lifecycle release holdSeek cost time : "
                            + (System.currentTimeMillis() - now));
            Logger.warn(TAG, "lifecycle holdSeek finish");
            if (!timeline.isPlaying()) {
                final long from = timeline.toFrames(timeline.getPosition());
                taskQueue.queueEvent(10, new Runnable() {
                    @Override
                    public void run() {
                        notifySeekBegin();
                        resManager.renderPreview(from);
                        notifyRender(from);
                        onRenderFinish(from);
                    }
                });
            }
        }
    }

    @Override
    public void onSeekDone(Timeline timeline, long time) {
        if (destroyed || this.resInfo == null) {
            return;
        }
        // Pending tick and seek renders are dropped, so only this seek's frame is drawn.
        taskQueue.removeEvents(new int[] {
                10,
                20
        });
        // The time is converted to a frame number and queued under id 20.
        final long from = timeline.toFrames(time);
        taskQueue.queueEvent(20, new Runnable() {
            @Override
            public void run() {
                notifySeekBegin();
                resManager.setVolume((float) from);
                notifyRender(from);
                onRenderFinish(from);
            }
        });
    }

    /**
     * GLRenderer events
     */
    public void setRenderSize(Point renderSize) {
        // A non-positive size is ignored. A valid one is stored and applied now or on the next
        // renderAndApply.
        if (renderSize.x <= 0 || renderSize.y <= 0) {
            return;
        }
        this.renderSize.set(renderSize.x, renderSize.y);
        applyRenderSize();
    }

    private void onGlInit() {
        // Does nothing until the manager is available, so glInited stays false and waitGlInit
        // keeps polling until the surface is no longer ready.
        if (!resManager.isAvailable()) {
            return;
        }
        resManager.initRender();
        // initRender runs on every call, but onInitFinish fires only on the first one.
        if (!glInited) {
            Logger.debug(TAG, "lifecycle-glInit");
            glInited = true;
            PlayerCallback listener = this.listener;
            if (listener != null) {
                listener.onInitFinish();
            }
        }
    }

    public void onGlUninit() {
        // uninitRender always runs, while onReleased fires only if init had completed.
        resManager.uninitRender();
        if (glInited) {
            Logger.debug(TAG, "lifecycle-glUnInit");
            glInited = false;
            PlayerCallback listener = this.listener;
            if (listener != null) {
                listener.onReleased();
            }
        }
    }

    private void applyRenderSize() {
        if (!resManager.isAvailable() || renderSize.x <= 0 || renderSize.y <= 0) {
            return;
        }
        resManager.setSurfaceSize(renderSize.x, renderSize.y);
        // Reset after applying, so a stored size is pushed only once.
        this.renderSize.set(0, 0);
    }

    /**
     * 渲染实现
     */
    private boolean renderFrame(long frameTime) {
        if (destroyed || !resManager.isAvailable()) {
            return false;
        }

        long startTime = System.currentTimeMillis();
        boolean result = false;
        // Before init, onSeek is not called and false is returned, so renderAndApply draws
        // nothing.
        if (glInited) {
            // 确保 glInit 之后才进行页面渲染
            if (listener != null) {
                listener.onSeek(frameTime);
            }
            result = resManager.hasFrameAt(frameTime);
        }
        long time = System.currentTimeMillis() - startTime;
        Logger.info(TAG, "render frame: " + frameTime + ", isSeeking: " +
                this.playController.isHolding() + ", cost-time: " + time);
        return result;
    }

    public boolean renderAndApply(long frameTime) {
        if (destroyed || !resManager.isAvailable()) {
            return false;
        }

        boolean result = renderFrame(frameTime);
        if (result) {
            // Any stored render size is applied before drawing, and only when a frame exists.
            applyRenderSize();
            resManager.getDisplayManager().drawToScreen();
        }
        return result;
    }

    private boolean isSurfaceReady() {
        // False with no listener, which ends every poll loop at once.
        return this.listener != null && this.listener.isReady();
    }

    /**
     * 等待 GL 线程处理完当前帧，最多等待 300ms
     */
    private void onRenderFinish(final long frameTime) {
        if (destroyed || !resManager.isAvailable()) {
            return;
        }

        // The marker is posted behind the frame's draw, and its notify ends the wait below early.
        postToGl(new Runnable() {
            @Override
            public void run() {
                // runs after the frame's GL work: it ends the wait below
                LockUtil.notifyLock(renderLock);
            }
        });
        long now = System.currentTimeMillis();
        // The wait ends on the marker's notify, a notify from destroy, or the timeout.
        LockUtil.waitTimeout(renderLock, 300);
        Logger.info(TAG,
                "render finish frame: " + frameTime + ", cost: "
                        + (System.currentTimeMillis() - now));
    }

    private void notifyRender(final long frameTime) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                renderAndApply(frameTime);
            }
        };
        // The draw task is dropped when no callback is set.
        if (listener != null) {
            Logger.info(TAG, "notifyRender, time " + frameTime);
            listener.queueEvent(task);
        }
    }

    private void notifySeekBegin() {
        if (listener != null) {
            listener.clearRender();
        }
    }

    private void postToGl(Runnable task) {
        if (listener != null) {
            listener.queueDelayedEvent(task);
        }
    }

    private void notifyStateChange(int op) {
        if (listener != null) {
            // Op 100 means resources loaded. Other ops index Timeline.OpNames.opNames for the log
            // and then map 1 to onEnd, 2 to onPlay, 3 to onResume, 4 to onPause and 5 to onStop.
            if (op == 100) {
                Logger.info(TAG, "lifecycle onLoadResFinish");
                listener.onLoadResFinish();
            } else {
                Logger.info(TAG, "lifecycle on" + Timeline.OpNames.opNames[op]);
                if (op == 1) {
                    listener.onEnd();
                }
                if (op == 2) {
                    listener.onPlay();
                }
                if (op == 3) {
                    listener.onResume();
                }
                if (op == 4) {
                    listener.onPause();
                }
                if (op == 5) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void post(Runnable task) {
        postToGl(task);
    }

    @Override
    public void onError(int code, String msg) {
        Logger.warn(TAG, "errorCode: " + code + ", msg: " + msg);
        if (null != listener) {
            listener.onError(code, msg);
        }
    }
}
