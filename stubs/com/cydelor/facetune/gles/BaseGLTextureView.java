/*
 * Stand-in for the GL texture view of the manual beauty brushes (a TextureView driving a GL
 * thread), which is not rebuilt. Queued events run in order on one worker thread that plays the GL
 * thread; when the queue has drained, enentEmpty reports how many ran. Nothing is drawn.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger pending = new AtomicInteger();
    private final AtomicInteger ran = new AtomicInteger();
    private EffectRender renderer;

    public BaseGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
        onInit();
    }

    protected void onInit() {
    }

    public void setRenderer(EffectRender renderer) {
        this.renderer = renderer;
    }

    public void queueEvent(final Runnable event) {
        pending.incrementAndGet();
        glThread.execute(new Runnable() {
            @Override
            public void run() {
                event.run();
                ran.incrementAndGet();
                if (pending.decrementAndGet() == 0) {
                    final int count = ran.getAndSet(0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            enentEmpty(true, count);
                        }
                    });
                }
            }
        });
    }

    /** Called on the main thread when the event queue has drained, with the number of events run. */
    public void enentEmpty(boolean empty, int count) {
    }

    /** The render mode (GLSurfaceView's constants); there is no continuous drawing here. */
    public void setRenderMode(int mode) {
    }

    /** Back to drawing on request after a stroke's continuous drawing. */
    public void resetRender() {
    }

    public void requestRender() {
        postInvalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onReset() {
    }

    public void onRelease() {
    }

    public void release() {
        onRelease();
        glThread.shutdown();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
