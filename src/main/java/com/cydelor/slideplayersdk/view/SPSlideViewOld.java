/*
 * A render view that borrows a pooled controller from SPControlManager, keyed by its hash code,
 * wraps it in a ControllerRef and drives it from view and surface lifecycle events. Attach and
 * visibility changes call resume and pause, and detach calls destroy; each is guarded by the
 * volatile flags inherited from SPRenderViewOld. Teardown is split between destroy and
 * onSurfaceDestroyed: whichever runs last sends event 6 and releases the GL handler, so the two
 * may arrive in either order. Controller callbacks are relayed to an optional OldSlideViewListener
 * through an inner adapter.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.control.ControllerRef;
import com.cydelor.slideplayersdk.control.PoolableController;
import com.cydelor.slideplayersdk.control.SPControlManager;
import com.cydelor.slideplayersdk.controller.BaseController;
import com.cydelor.slideplayersdk.gl.GLEvent;
import com.cydelor.slideplayersdk.listener.OldSlideViewListener;
import com.cydelor.slideplayersdk.listener.PlayerCallback;
import com.cydelor.slideplayersdk.util.KeyguardUtil;

import java.lang.ref.WeakReference;

@Deprecated
public class SPSlideViewOld extends SPRenderViewOld {

    /**
     * Created once in init and passed to each controller acquired from the pool.
     */
    private PlayerCallback engineCallback;
    private OldSlideViewListener previewCallback;
    /**
     * Wraps the current pooled controller; a new ControllerRef replaces it each time
     * createController acquires one.
     */
    private ControllerRef engineHolder;

    public SPSlideViewOld(Context context) {
        this(context, null);
    }

    public SPSlideViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * The hash code is the key used to acquire and release the pooled controller, and it is
     * stamped into every GL message.
     */
    @Override
    protected int getHashKey() {
        return this.hashCode();
    }

    private void init() {
        // The adapter must exist before createController runs, because createController hands it
        // to the pooled controller.
        this.engineCallback = new OldViewCallbackAdapter(this);
        // Acquire controller
        this.createController();
    }

    @Override
    public void onSurfaceCreated(SurfaceTexture surface, int width, int height) {
        super.onSurfaceCreated(surface, width, height);
        // Covers the case where resume ran before the surface existed; resume covers the opposite
        // order by checking surfaceCreated.
        if (this.mFlagResumed) {
            PoolableController controller = this.getActiveController();
            if (controller != null) {
                Logger.d("SPSlideView", "lifecycle-onSPSurfaceCreated: view is resumed, self:" + hashCode());
                controller.setViewSize(this.surfaceSize);
                controller.pausePlayback();
            }
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surface, int width, int height) {
        super.onSurfaceChanged(surface, width, height);
        // Size updates are pushed whether or not the view is resumed.
        PoolableController controller = this.getActiveController();
        if (controller != null) {
            controller.setViewSize(this.surfaceSize);
        }
        Logger.d("SPSlideView", "lifecycle-gl-onSPSurfaceChanged:" + width + "x" + height + ", has controller: " + (controller != null) + ", self:" + hashCode());
    }

    @Override
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        Logger.d("SPSlideView", "lifecycle-gl-onSPSurfaceDestroyed, self:" + hashCode());
        // Pending code 9 messages are cleared first, then event 4 carries the controller; the
        // superclass later sends a second event 4 carrying the SurfaceTexture.
        clearMessages(9);

        PoolableController controller = getActiveController();
        sendGlMessage(GLEvent.obtainWithData(4, getHashKey(), controller));

        // When destroy has already run while this surface was alive, this branch sends the event 6
        // and performs the handler release that destroy deferred.
        if (this.mFlagDestroyed) {
            // 释放Controller
            this.releaseController(controller);
            sendGlMessage(GLEvent.obtainWithData(6, getHashKey(), controller));
            releaseGlHandler();
        }
        // super clears surfaceCreated and still sends its event 4, because glHandler stays set
        // after releaseGlHandler.
        return super.onSurfaceDestroyed(surface);
    }

    @Override
    public void resume() {
        // Resume is skipped while the screen is locked, and repeat calls are ignored while already
        // resumed.
        if (KeyguardUtil.isScreenLocked(this.getContext())) {
            return;
        }
        if (this.mFlagResumed) {
            return;
        }
        super.resume();
        // With the surface already present, the size is pushed here, since onSurfaceCreated pushes
        // it only if the view was resumed when it fired.
        if (this.surfaceCreated) {
            PoolableController controller = getActiveController();
            if (controller != null) {
                Logger.d("SPSlideView", "lifecycle-onResume: surface has created, self:" + hashCode());
                controller.setViewSize(this.surfaceSize);
                controller.pausePlayback();
            }
        }
    }

    @Override
    public void pause() {
        // No-op when already paused; the controller is reached before super.pause changes the
        // flags.
        if (this.mFlagPaused) {
            return;
        }
        PoolableController controller = getActiveController();
        if (controller != null) {
            controller.resumePlayback();
        }
        super.pause();
    }

    @Override
    public void destroy() {
        // Waiters on frameLock are woken on every call, even a repeated one that returns below.
        this.wakeFrameWaiters();
        // createController sets this flag to true while no surface exists, so a destroy before the
        // first surface only wakes waiters until onSurfaceCreated clears the flag.
        if (this.mFlagDestroyed) {
            return;
        }
        super.destroy();
        Logger.d("SPSlideView", "lifecycle-onDestroy, self:" + hashCode());
        // clearMessages only acts while the handler is still marked ready.
        clearMessages(9);

        PoolableController controller = getActiveController();
        this.releaseController(controller);
        // With a live surface, only event 5 goes out now, and event 6 and the handler release wait
        // for onSurfaceDestroyed, which sees mFlagDestroyed. Without a surface, everything is sent
        // and released here.
        if (this.surfaceCreated) {
            sendGlMessage(GLEvent.obtainWithData(5, getHashKey(), controller));
        } else {
            sendGlMessage(GLEvent.obtainWithData(5, getHashKey(), controller));
            sendGlMessage(GLEvent.obtainWithData(6, getHashKey(), controller));
            releaseGlHandler();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.d("SPSlideView", "lifecycle-onAttachedToWindow, mFlagResumed: " + this.mFlagResumed + ", self:" + hashCode());
        // super fetches the GL handler before resume runs.
        super.onAttachedToWindow();
        if (!this.mFlagResumed) {
            this.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d("SPSlideView", "lifecycle-onDetachedFromWindow, isPaused: " + this.mFlagPaused + ", isDestroyed: " + this.mFlagDestroyed + ", self:" + hashCode());
        // Pausing first lets pause reach the controller before destroy releases it; destroy runs
        // even if the view is already paused.
        if (!this.mFlagPaused) {
            this.pause();
        }
        this.destroy();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ignored while detached, because attach and detach drive the lifecycle then.
        if (!this.isAttachedToWindow()) {
            return;
        }
        Logger.d("SPSlideView", "lifecycle-onVisibilityChanged：" + visibility);
        // GONE matches neither branch, so it changes nothing here.
        if (visibility == View.VISIBLE) {
            Logger.d("SPSlideView", "lifecycle-onVisible, mFlagResumed: " + this.mFlagResumed + ", self:" + hashCode());
            if (!this.mFlagResumed) this.resume();
        } else if (visibility == View.INVISIBLE) {
            Logger.d("SPSlideView", "lifecycle-onInVisible, isPaused: " + this.mFlagPaused + ", self:" + hashCode());
            if (!this.mFlagPaused) this.pause();
        }
    }

    /**
     * Returns the held controller, acquiring a new one from the pool if none is alive, for example
     * after destroy released it.
     */
    public BaseController getController() {
        return this.createController();
    }

    private PoolableController createController() {
        PoolableController controller = getActiveController();
        if (controller == null) {
            Logger.d("SPSlideView", "lifecycle-createController, self:" + hashCode());
            controller = SPControlManager.getInstance().getController(this.getHashKey());
            controller.setPlayerCallback(this.engineCallback);
            controller.setViewSize(this.surfaceSize);
            this.engineHolder = new ControllerRef(controller);
            // A freshly acquired controller sets the destroyed flag to whether the surface is
            // missing: true in the constructor, false when reacquired with a live surface.
            this.mFlagDestroyed = !surfaceCreated;
        }
        return controller;
    }

    /**
     * Synchronized on the view; returns null when there is no holder or the holder reports it is
     * no longer alive.
     */
    private synchronized PoolableController getActiveController() {
        if (this.engineHolder == null || !this.engineHolder.isAlive()) {
            return null;
        }
        return this.engineHolder.getController();
    }

    private void releaseController(PoolableController controller) {
        // Marks the holder released, then returns the controller to the pool by this view's hash
        // key; engineHolder is set in init before any call here.
        this.engineHolder.markReleased();
        SPControlManager.getInstance().releaseController(this.getHashKey());
    }

    public void setOnPreviewListener(OldSlideViewListener listener) {
        // Callbacks read this field when they fire, so earlier events are dropped.
        this.previewCallback = listener;
    }

    private class OldViewCallbackAdapter implements PlayerCallback {

        /**
         * Held weakly, so each callback does nothing once the view is collected.
         */
        private final WeakReference<SPSlideViewOld> viewRef;

        OldViewCallbackAdapter(SPSlideViewOld view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoadResFinish() {
            SPSlideViewOld view = this.viewRef.get();
            OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                Logger.d("SPSlideView", "lifecycle-onControlLoadResFinish, self:" + view.hashCode());
                // Resource load completion is reported as the listener's onCreate, synchronously
                // on the caller's thread.
                listener.onCreate(view);
            }
        }

        @Override
        public final void onInitFinish() {
            final SPSlideViewOld view = this.viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                // Posted callbacks capture the listener at callback time and run on the view's
                // message queue.
                view.post(new Runnable() {
                    @Override
                    public void run() {

                        Logger.d("SPSlideView", "lifecycle-onControlResume, self:" + view.hashCode());
                        listener.onSurfaceReady(view);

                    }
                });
            }
        }

        @Override
        public final void onPlay() {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlResume, self:" + view.hashCode());
                        listener.onStart(view);
                    }
                });
            }
        }

        @Override
        public final void onResume() {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {

                        Logger.d("SPSlideView", "lifecycle-onControlResume, self:" + view.hashCode());
                        listener.onPause(view);
                    }
                });
            }
        }

        @Override
        public final void onPause() {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlPause, self:" + view.hashCode());
                        listener.onResume(view);
                    }
                });
            }
        }

        @Override
        public final void onStop() {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlPause, self:" + view.hashCode());
                        listener.onStop(view);
                    }
                });
            }
        }

        @Override
        public void onProgress(final long position) {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(view, position);
                    }
                });
            }
        }

        @Override
        public final void onError(final int errorType, final String errorMsg) {
            final SPSlideViewOld view = viewRef.get();
            final OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(view, errorType, errorMsg);
                    }
                });
            }
        }

        @Override
        public void onEnd() {
            SPSlideViewOld view = viewRef.get();
            OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                // Playback end maps to onDestroy and runs on the calling thread, as do onSeek and
                // onReleased.
                listener.onDestroy(view);
            }
        }

        @Override
        public void onSeek(long position) {
            SPSlideViewOld view = viewRef.get();
            OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                listener.onSeek(view, position);
            }
        }

        @Override
        public void onReleased() {
            SPSlideViewOld view = viewRef.get();
            OldSlideViewListener listener = previewCallback;
            if (view != null && listener != null) {
                listener.onRelease(view);
            }
        }

        @Override
        public boolean isReady() {
            // Always reports not ready, whatever the view's state.
            return false;
        }

        @Override
        public void clearRender() {
            SPSlideViewOld view = viewRef.get();
            if (view == null) {
                return;
            }
            Logger.d("SPSlideView", "onControlClearRender");
            // Drops pending code 9 GL messages, the same code that destroy and onSurfaceDestroyed
            // clear.
            view.clearMessages(9);
        }

        @Override
        public void queueEvent(Runnable event) {
        }

        @Override
        public void queueDelayedEvent(Runnable event) {
            SPSlideViewOld view = viewRef.get();
            if (view == null) {
                return;
            }
            // Delayed events go out as GL event 10 through SPRenderViewOld.queueEvent and are
            // dropped if no GL handler has been fetched.
            Logger.logFormat("SPSlideView", "onControlQueueEvent, surfaceCreated: " + view.surfaceCreated, new Object[0]);
            view.queueEvent(event);
        }
    }
}
