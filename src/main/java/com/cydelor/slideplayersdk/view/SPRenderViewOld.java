/*
 * A texture-backed render view that forwards its surface lifecycle and queued runnables as GLEvent
 * messages to a shared GL Handler obtained from SPControlManager. Each message is stamped with the
 * view's hash key in arg1 and its current surface key. resume, pause and destroy only flip
 * volatile flags here, and subclasses act on those flags. Surface creation sets surfaceCreated
 * under frameLock and notifies any waiters.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.control.SPControlManager;
import com.cydelor.slideplayersdk.gl.GLEvent;

@Deprecated
public class SPRenderViewOld extends SPTextureViewOld {
    protected final Point surfaceSize = new Point();
    protected volatile boolean mFlagResumed = false;
    /**
     * Starts paused; destroy clears both resumed and paused, so after destroy neither flag is set.
     */
    protected volatile boolean mFlagPaused = true;
    protected volatile boolean mFlagDestroyed = false;
    protected volatile boolean surfaceCreated = false;
    /**
     * Monitor guarding surfaceCreated; it is notified on surface creation and by wakeFrameWaiters.
     */
    private final byte[] frameLock = new byte[0];
    protected Handler glHandler;
    /**
     * Set once ensureGlHandler has fetched glHandler; releaseGlHandler clears it without nulling
     * glHandler.
     */
    private volatile boolean glHandlerReady;

    public SPRenderViewOld(Context context) {
        this(context, null);
    }

    public SPRenderViewOld(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPRenderViewOld(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableOpaque();
    }

    private void disableOpaque() {
        setOpaque(false);
    }

    protected int getHashKey() {
        return this.hashCode();
    }

    protected int getSurfaceKey() {
        // Returns 0 when no SurfaceTexture is attached yet.
        return getSurfaceTexture() == null ? 0 : getSurfaceTexture().hashCode();
    }

    @Override
    protected void onAttachedToWindow() {
        ensureGlHandler();

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void resume() {
        mFlagResumed = true;
        mFlagPaused = false;
    }

    @Override
    public void pause() {
        mFlagResumed = false;
        mFlagPaused = true;
    }

    @Override
    public void destroy() {
        mFlagDestroyed = true;
        mFlagResumed = false;
        mFlagPaused = false;
    }

    public void queueEvent(Runnable runnable) {
        sendGlMessage(GLEvent.obtainWithData(10, getHashKey(), runnable));
    }

    @Override
    public void onSurfaceCreated(SurfaceTexture surface, int width, int height) {
        // The handler is also fetched here because this method sends an event at once and may be
        // the first caller.
        ensureGlHandler();
        this.surfaceSize.set(width, height);

        GLEvent event = GLEvent.obtainWithData(2, getHashKey(), surface);
        // Width travels in the time field and height in the delay field; onSurfaceChanged packs
        // them the same way.
        event.time = width;
        event.delay = height;
        sendGlMessage(event);

        synchronized (frameLock) {
            surfaceCreated = true;
            frameLock.notifyAll();
        }
        // Creating a surface clears mFlagDestroyed even if destroy ran before.
        mFlagDestroyed = false;
    }

    @Override
    public void onSurfaceChanged(SurfaceTexture surface, int width, int height) {
        this.surfaceSize.set(width, height);

        GLEvent event = GLEvent.obtainWithData(3, getHashKey(), surface);
        event.time = width;
        event.delay = height;
        sendGlMessage(event);
    }

    @Override
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        synchronized (frameLock) {
            surfaceCreated = false;
        }
        sendGlMessage(GLEvent.obtainWithData(4, getHashKey(), surface));
        return false;
    }

    protected void wakeFrameWaiters() {
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    protected void ensureGlHandler() {
        // Repeat calls keep the first handler until releaseGlHandler resets the flag.
        if (!glHandlerReady) {
            glHandlerReady = true;
            glHandler = getGLHandler();
        }
    }

    protected void releaseGlHandler() {
        glHandlerReady = false;
    }

    private Handler getGLHandler() {
        return SPControlManager.getInstance().getGLHandler();
    }

    protected void clearMessages(int what) {
        Handler glH = glHandler;
        // Removal is skipped after releaseGlHandler, although glHandler itself is still set.
        if (glHandlerReady && glH != null) {
            Logger.warn("SPRenderView", "gl_ clearEvent : " + what);
            glH.removeMessages(what);
        }
    }

    /**
     * Drops the event silently when no handler has been fetched. It checks only glHandler, not
     * glHandlerReady, so sends still go through after releaseGlHandler. arg1 and surfaceKey are
     * overwritten here, and the message's what mirrors the event's what, so clearMessages can
     * remove it.
     */
    protected void sendGlMessage(GLEvent event) {
        Handler glH = this.glHandler;
        if (glH != null) {
            event.arg1 = getHashKey();
            event.surfaceKey = getSurfaceKey();
            Message glMsg = Message.obtain();
            glMsg.what = event.what;
            glMsg.obj = event;
            glH.sendMessage(glMsg);
        }
    }
}
