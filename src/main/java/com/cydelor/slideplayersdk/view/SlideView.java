/*
 * Hosts a slide player inside a GL-backed view and drives when its frames are drawn. The player
 * comes from SlideControlFactory and reports back through a WeakViewListener, which relays most
 * events to the SlidePreviewListener on the UI thread via post. Player status switches renderMode,
 * and while it is 1 the FrameTimer ticks turn into requestRender calls; onDrawFrame draws only
 * when the surface is ready and the view is resumed. The mIsResumed and isPaused flags keep
 * onResume and onPause idempotent, since many triggers call them: attach and detach, visibility,
 * screen on and off, and surface texture destruction.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.opengllib.buffer.FrameBuffer;
import com.cydelor.slideplayersdk.bean.FrameTime;
import com.cydelor.slideplayersdk.control.SlideControlFactory;
import com.cydelor.slideplayersdk.interfaces.ISlideController;
import com.cydelor.slideplayersdk.listener.SlideControlListener;
import com.cydelor.slideplayersdk.listener.SlidePreviewListener;
import com.cydelor.slideplayersdk.player.SlidePlayer;
import com.cydelor.slideplayersdk.timer.FrameTimer;
import com.cydelor.slideplayersdk.util.ScreenUtil;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class SlideView extends BaseSlideView {

    private static final String TAG = "SlideView";
    /**
     * Null after onDestroy; onResume builds a new one if it is missing.
     */
    private FrameTimer frameTimer;

    /**
     * The view starts paused. onResume sets mIsResumed true and isPaused false, and onPause does
     * the reverse. Each returns early when its flag shows it has already run, so repeated calls do
     * nothing.
     */
    private boolean mIsResumed = false;
    private boolean isPaused = true;
    /**
     * Set to true only at the end of onDestroy.
     */
    boolean isDestroyed = false;

    // 0: render only on request, 1: render on every timer tick while playing
    private int renderMode = 0;
    private Context context;

    private SlidePreviewListener previewListener;
    private SlidePlayer player;

    /**
     * Kept in a field and handed to every player that initPlayer creates, including one recreated
     * after a release.
     */
    private SlideControlListener controlListener =
            new WeakViewListener(this);

    /**
     * Holds a surface size that onSurfaceChanged received while no player existed. The next
     * onDrawFrame that finds a player applies it and clears it.
     */
    private Point pendingSize = null;

    /**
     * Holds the view only weakly, so the player keeping this listener does not keep the view
     * alive. Every callback returns at once if the view has been collected.
     */
    private static class WeakViewListener implements SlideControlListener {

        private WeakReference<SlideView> viewRef;

        WeakViewListener(SlideView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onControlLoadResFinish() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlLoadResFinish, self:" + view.hashCode());
            // Called directly on whichever thread raised the callback, not posted like most of the
            // other events.
            if (view.previewListener != null) {
                view.previewListener.onSlideLoadResFinish(view);
            }
        }

        @Override
        public final void onControlInfo(final int value) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Posted so the listener runs on the UI thread. previewListener is checked again
                // inside because it may be replaced or cleared before the runnable runs.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlideInfo(view, value);
                        }
                    }
                });
            }
        }

        @Override
        public final void onControlError(final int value, final String message) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlideError(view, value, message);
                        }
                    }
                });
            }
        }

        @Override
        public final void onControlPlayProgress(final FrameTime frameTime) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlidePlayProgress(view, frameTime);
                        }
                    }
                });
            }
        }

        @Override
        public void onControlQueueEvent(Runnable runnable, boolean resumePlaying) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            // The render request makes the view process the runnable it just queued.
            view.queueEvent(runnable);
            view.requestRender();
        }

        @Override
        public final void onControlNotifyRender(boolean isSyncRender) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "onControlNotifyRender");
            view.requestRender();
        }

        @Override
        public final void onControlInitFinish() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlInitFinish, self:" + view.hashCode());
            // The init notification first goes through the event queue, then is posted to the UI
            // thread. It therefore follows any events queued before it, and the requestRender
            // below makes the view work through that queue.
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
                    if (view == null) {
                        return;
                    }
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.previewListener != null) {
                                view.previewListener.onSlideInitFinish(view);
                            }
                        }
                    });
                }
            });
            view.requestRender();
        }

        @Override
        public void onControlNotifyStatusChanged(int status) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlNotifyStatusChanged，status: " + status
                    + ", self:" + view.hashCode());
            // status 100 means playing, which needs continuous rendering
            if (status == 100) {
                view.renderMode = 1;
            } else {
                view.renderMode = 0;
            }
            // Rendering once now shows the new status at once. After that, while renderMode is 1,
            // the timer keeps requesting frames.
            view.requestRender();
            LogUtils.d(TAG, "play status: " + status + ", renderMode: " + view.renderMode
                    + ", self:" + view.hashCode());
        }

        @Override
        public final void onControlFrameRendered(FrameTime time) {
            final com.cydelor.slideplayersdk.view.SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Delivered synchronously on the calling thread, with no post.
                view.previewListener.onSlideFrameRendered(view, time);
            }
        }

        @Override
        public final void onControlPlay() {
            final SlideView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlPlay, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlidePlay(view);
                        }
                    }
                });
            }
        }

        @Override
        public final void onControlResume() {
            final SlideView view = this.viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlResume, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlideResume(view);
                        }
                    }
                });
            }
        }

        @Override
        public final void onControlPause() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlPause, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlidePause(view);
                        }
                    }
                });
            }
        }

        @Override
        public final void onControlStop() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            LogUtils.d(TAG, "lifecycle-onControlStop, self:" + view.hashCode());
            if (view.previewListener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.previewListener != null) {
                            view.previewListener.onSlideStop(view);
                        }
                    }
                });
            }
        }

        @Override
        public void onControlPrepared() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                // Prepared and released events are delivered synchronously, like frame-rendered.
                view.previewListener.onSlidePrepared(view);
            }
        }

        @Override
        public void onControlReleased() {
            final SlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (view.previewListener != null) {
                view.previewListener.onSlideReleased(view);
            }
        }
    }


    public SlideView(Context context) {
        this(context, null);
    }

    /**
     * The timer and the player are both created eagerly. The player gets the application context
     * rather than the one passed in.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initPlayer();
    }

    private void initView() {
        initFrameTimer();
    }

    private void initFrameTimer() {
        frameTimer = new FrameTimer();
        frameTimer.setTimerListener(new FrameTimer.TimerListener() {
            @Override
            public void onTimer(long timestamp) {
                // In mode 0 a tick does nothing. In mode 1 it requests a render only while the
                // surface is ready and the view is resumed. A paused view never gets here with
                // mode 1, because onPause stops the timer and resetGL sets mode 0.
                if (renderMode == 0) {
                    return;
                }
                if (isSurfaceReady
                        && mIsResumed
                        && renderMode == 1) {
                    LogUtils.v(TAG, "timer notify render at time: " + timestamp, new Object[]{});
                    requestRender();
                }
            }
        });
    }

    private void initPlayer() {
        player = SlideControlFactory
                .create(context.getApplicationContext());
        player.setControlListener(controlListener);
    }

    /**
     * Clearing the field lets getController and setPreviewBufferScale create a fresh player later.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Setting mode 0 first stops timer-driven renders. player.resetGL is queued and a render is
     * requested so the queue gets processed. The null check inside the runnable covers a player
     * released before it runs, for example when onDetachedFromWindow calls onPause and then
     * onDestroy.
     */
    private void resetGL() {
        renderMode = 0;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    LogUtils.v(TAG, "lifecycle-operation-resetGL: " + hashCode());
                    player.resetGL();
                }
            }
        });
        requestRender();
    }

    @Override
    protected void onSystemScreenOn() {
        super.onSystemScreenOn();
        LogUtils.d(TAG, "lifecycle-onReceiveSystemScreenOn, visible: " + isShown()
                + ", self:" + hashCode());
        if (isShown()) {
            LogUtils.d(TAG, "lifecycle-onVisible, mIsResumed: " + mIsResumed
                    + ", self:" + hashCode());
            if (!mIsResumed) {
                onResume();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (isSurfaceReady && mIsResumed) {
            if (player != null) {
                // Applies any size that arrived before the player existed, before the first draw
                // that uses it.
                if (pendingSize != null) {
                    player.setSurfaceSize(pendingSize.x, pendingSize.y);
                    pendingSize = null;
                }
                FrameBuffer buffer = player != null ? player.getFrameBuffer() : null;
                // The target is cleared to transparent and drawFrame runs only once the player has
                // a frame buffer. Otherwise the previous contents stay.
                if (buffer != null) {
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
                    if (player != null) {
                        player.drawFrame();
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "lifecycle-onDrawFrame not prepared, self:" + hashCode());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        LogUtils.d(TAG, "lifecycle-gl-onSurfaceChanged, self:" + hashCode());
        // With no player, the size is stored in pendingSize and applied by onDrawFrame once a
        // player exists.
        if (player != null) {
            player.setSurfaceSize(width, height);
        } else {
            pendingSize = new Point(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        LogUtils.d(TAG, "lifecycle-gl-onSurfaceCreated, self:" + hashCode());
        onSurfaceReady();
        requestRender();
        // This handles resume arriving before the surface existed. In that case onResume skipped
        // player.onViewResume because isSurfaceReady was false, so the player is notified here
        // instead.
        if (mIsResumed && player != null) {
            LogUtils.d(TAG, "lifecycle-onSurfaceCreated: view is resumed, self:" + hashCode());
            player.onViewResume();
        }
    }

    @Override
    public void onResume() {
        // While the screen is locked, nothing happens and both flags stay paused. A later
        // screen-on or visibility change can resume the view.
        if (ScreenUtil.isScreenLocked(getContext())) {
            return;
        }

        super.onResume();
        if (frameTimer == null) {
            initFrameTimer();
        }
        // The timer restarts even when the view is already resumed, because this runs before the
        // mIsResumed check.
        if (frameTimer != null) {
            frameTimer.start();
        }
        LogUtils.d(TAG, "lifecycle-onResume, self:" + hashCode());
        if (mIsResumed) {
            return;
        }
        // Without a ready surface, the player is told later, in onSurfaceCreated.
        if (isSurfaceReady && player != null) {
            LogUtils.d(TAG, "lifecycle-onResume: surface has created, self:" + hashCode());
            player.onViewResume();
        }
        mIsResumed = true;
        isPaused = false;
    }

    @Override
    public void onPause() {
        if (isPaused) {
            return;
        }
        LogUtils.d(TAG, "lifecycle-onPause start, self:" + hashCode());
        if (frameTimer != null) {
            frameTimer.stop();
        }
        // mIsResumed is cleared before resetGL, so any frame drawn for the queued reset skips
        // player drawing.
        if (player != null) {
            player.onViewPause();
            mIsResumed = false;
            resetGL();
        }
        mIsResumed = false;
        isPaused = true;
        // Clearing isSurfaceReady makes onDrawFrame, the timer and onResume skip the player until
        // the surface is created again.
        isSurfaceReady = false;
        super.onPause();
        LogUtils.d(TAG, "lifecycle-onPause end, self:" + hashCode());
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "lifecycle-onDestroy, self:" + hashCode());
        super.onDestroy();
        if (frameTimer != null) {
            frameTimer.release();
            frameTimer = null;
        }
        releasePlayer();
        isDestroyed = true;
    }

    /**
     * Creates a new player on demand, for example after onDestroy released the old one.
     */
    public ISlideController getController() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    @Override
    protected void onSystemScreenOff() {
        super.onSystemScreenOff();
        LogUtils.d(TAG, "lifecycle-onReceiveSystemScreenOff, isPaused: " + isPaused
                + ", self:" + hashCode());

        // Pauses only if not already paused, which keeps onPause from running twice.
        if (!isPaused) {
            onPause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils.d(TAG, "lifecycle-onAttachedToWindow, mIsResumed: " + mIsResumed
                + ", self:" + hashCode());
        super.onAttachedToWindow();
        // Attaching the view resumes it. onResume itself still declines while the screen is
        // locked.
        if (!mIsResumed) {
            onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtils.d(TAG, "lifecycle-onDetachedFromWindow, isPaused: " + isPaused
                + ", self:" + hashCode());

        // Detaching pauses and then destroys the view, releasing the timer and the player.
        // Reattaching resumes with no player until getController creates one.
        if (!isPaused) {
            onPause();
        }
        onDestroy();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.d(TAG, "lifecycle-onSurfaceTextureDestroyed, isPaused: " + isPaused);
        // The view is paused before the base class handles the destroyed texture.
        if (!isPaused) {
            onPause();
        }
        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility changes are ignored until the base view is initialized.
        if (!isInitialized) {
            return;
        }

        LogUtils.d(TAG, "lifecycle-onVisibilityChanged：" + visibility);
        // VISIBLE resumes and INVISIBLE pauses. GONE matches neither branch and changes nothing
        // here.
        if (visibility == View.VISIBLE) {
            LogUtils.d(TAG, "lifecycle-onVisible, mIsResumed: " + mIsResumed
                    + ", self:" + hashCode());
            if (!mIsResumed) {
                onResume();
            }
        } else if (visibility == View.INVISIBLE) {
            LogUtils.d(TAG, "lifecycle-onInVisible, isPaused: " + isPaused
                    + ", self:" + hashCode());

            if (!isPaused) {
                onPause();
            }
        }
    }

    /**
     * Can be replaced at any time. Posted callbacks read the field when they run, so they see the
     * current listener.
     */
    public void setOnPreviewListener(SlidePreviewListener previewListener) {
        this.previewListener = previewListener;
    }

    /**
     * @deprecated internal method.
     */
    @Deprecated
    void setPreviewBufferScale(float scale) {
        // Creates a player first if none exists, so the scale is never set on a null player.
        if (player == null) {
            initPlayer();
        }
        player.setPreviewBufferScale(scale);
    }
}
