/*
 * Feeds a SurfaceTexture-backed texture into the inherited renderEngine and drives that engine
 * through the GL surface lifecycle. setSurfaceTexture stores the texture on the caller's thread
 * and queues the attach onto the GL thread. onSurfaceCreated creates and attaches the texture,
 * runs engine init, prepare and start, then wakes threads waiting on initLock. Each onDrawFrame
 * pulls the latest image, passes its timestamp, renders, and resizes the view to the engine's
 * output. onPause queues destroyRender on the GL thread. The engine's data type decides which
 * steps run: 0 skips texture work, and 2 also updates the image each frame.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.render.param.RenderParams;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UFRenderView extends BaseRenderView {
    protected Context context;

    protected SurfaceRenderer renderer;
    /**
     * Set by setSurfaceTexture; when true, destroyRender keeps the surface texture and frees only
     * the GL texture.
     */
    protected boolean flipTexture = false;
    /**
     * onDrawFrame does nothing while this is false; onSurfaceCreated sets it true again.
     */
    protected boolean surfaceReady = true;
    /**
     * getRenderArea hands out this same instance, so callers see and share one object.
     */
    protected RectF renderArea = new RectF();

    public UFRenderView(Context context, int displayMode) {
        super(context, displayMode);
        this.context = context;
        renderer = new SurfaceRenderer();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        setSurfaceTexture(surfaceTexture, false);
    }

    /**
     * The flag is stored before the early returns, so destroyRender honours it even when nothing
     * is attached; attaching is queued because it needs the GL context that only the render thread
     * holds.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture, final boolean flipTexture) {
        this.flipTexture = flipTexture;

        if (!isEngineReady()) return;
        if (surfaceTexture == null) return;

        LogUtils.log("UFRenderView", "setSurfaceTexture");

        renderer.setSurfaceTexture(surfaceTexture);
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.attachSurfaceTexture();
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // Texture setup runs only when the engine's data type is nonzero; the texture id is then
        // handed to the engine as an image-frame input.
        if(isEngineReady()) {
            renderer.createTexture();
            renderer.attachSurfaceTexture();
            RenderParams params = new RenderParams();
            params.imageFrame = true;
            params.texId = renderer.getTextureId();
            renderEngine.setRenderParams(params);
        }

        // init, prepare and start run in this order every time the surface is created, whatever
        // the data type, since destroyRender stops and releases the engine.
        renderEngine.init();
        renderEngine.prepare();
        renderEngine.start();
        renderEngine.setDisplayMode(displayMode);

        // The flag is set and all waiters are woken under initLock so that no thread waiting for
        // initialization misses the signal.
        synchronized (initLock) {
            engineInitialized = true;
            initLock.notifyAll();
        }

        surfaceReady = true;
        if(renderListener != null){
            renderListener.onRenderReady();
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glEnable(GL10.GL_BLEND);

        onRenderCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Uses the inherited viewWidth and viewHeight rather than the width and height arguments.
        renderEngine.setViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if(!isSurfaceReady()) return;

        // The image is pulled only at data type 2; at data type 1 the engine still receives the
        // renderer's most recent timestamp.
        if (isEngineRunning()) {
            renderer.updateTexImage();
        }

        if(isEngineReady()) {
            renderEngine.setTimestamp(renderer.getTimestamp());
        }

        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
        renderEngine.render();

        renderEngine.updateOutputSize();
        Point size = renderEngine.getOutputSize();
        // A null or 0x0 output size leaves the view size unchanged.
        if (size != null && !size.equals(0, 0)) {
            // Update view size
            updateViewSize(size.x, size.y);
        }

        // Update preview area
        if (size != null) {
            updatePreviewArea(renderEngine.getPreviewRect(), size.x, size.y);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // destroyRender frees GL objects, so it must run on the GL thread rather than the caller's
        // thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                destroyRender();
            }
        });
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        renderEngine.destroy();
        engineInitialized = false;
    }

    /**
     * Clears engineInitialized first, then detaches and frees the texture, then stops and releases
     * the engine; the next onSurfaceCreated rebuilds all of these.
     */
    protected void destroyRender(){
        engineInitialized = false;
        if(isEngineReady()) {
            renderer.detachSurfaceTexture();
            renderer.releaseTexture();
            if(!flipTexture){
                renderer.releaseSurfaceTexture();
            }
        }
        renderEngine.stop();
        renderEngine.release();
    }

    public RectF getRenderArea() {
        return renderArea;
    }

    /**
     * Returns 0 unless the engine's data type is 2.
     */
    public long getTextureTimeStamp() {
        long textureTimeStamp = 0;
        if (isEngineRunning()) {
            textureTimeStamp = renderer.getTimestamp();
        }
        return textureTimeStamp;
    }

    /**
     * Data type 0 means no texture input; 2 means frames are streamed, as in onDrawFrame.
     */
    protected boolean isEngineReady() {
        return renderEngine.getDataType() != 0;
    }

    protected boolean isEngineRunning() {
        return renderEngine.getDataType() == 2;
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }
}
