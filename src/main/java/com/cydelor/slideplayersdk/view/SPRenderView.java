package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cydelor.slideplayersdk.control.SPControlManager;
import com.cydelor.slideplayersdk.gl.GLEvent;

/**
 * A transparent TextureView whose surface is drawn on the shared GL thread: surface events go to
 * that thread's handler, and postEvent runs work there with this view's surface current. Events
 * posted with the same what (1 render, 2 GL task) can be cleared together. Subclasses hear of
 * play/pause, size changes and release.
 */
public abstract class SPRenderView extends TextureView implements TextureView.SurfaceTextureListener {
    private final Point surfaceSize = new Point();
    private Handler glHandler;
    private volatile boolean surfaceReady;

    public SPRenderView(Context context) {
        this(context, null);
    }

    public SPRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    private Handler glHandler() {
        if (glHandler == null) {
            glHandler = SPControlManager.getInstance().getGLHandler();
        }
        return glHandler;
    }

    private int surfaceKey() {
        SurfaceTexture texture = getSurfaceTexture();
        return texture == null ? 0 : texture.hashCode();
    }

    private void send(int what, GLEvent event) {
        Handler handler = glHandler();
        if (handler != null) {
            event.arg1 = hashCode();
            event.surfaceKey = surfaceKey();
            handler.sendMessage(Message.obtain(handler, what, event));
        }
    }

    public Point getSurfaceSize() {
        return new Point(surfaceSize);
    }

    public boolean isRenderReady() {
        return surfaceReady;
    }

    /** Runs event on the GL thread with this view's surface current. */
    public void postEvent(int what, Runnable event) {
        send(10 + what, GLEvent.obtainWithData(10, hashCode(), event));
    }

    public void clearEvent(int what) {
        Handler handler = glHandler;
        if (handler != null) {
            handler.removeMessages(10 + what);
        }
    }

    public void play() {
        onResumed();
    }

    public void pause() {
        onPaused();
    }

    public void release() {
        clearEvent(1);
        clearEvent(2);
        releaseController();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceSize.set(width, height);
        // the GL event has no size fields: the width travels in time and the height in delay
        GLEvent event = GLEvent.obtainWithData(2, hashCode(), surface);
        event.time = width;
        event.delay = height;
        send(2, event);
        surfaceReady = true;
        onSurfaceResized(getSurfaceSize());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceSize.set(width, height);
        GLEvent event = GLEvent.obtainWithData(3, hashCode(), surface);
        event.time = width;
        event.delay = height;
        send(3, event);
        onSurfaceResized(getSurfaceSize());
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        send(4, GLEvent.obtainWithData(4, hashCode(), surface));
        // the GL thread releases the SurfaceTexture once it has let go of it
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    protected abstract void onPaused();

    protected abstract void onResumed();

    protected abstract void onSurfaceResized(Point size);

    protected abstract void releaseController();
}
