/*
 * Base render surface that drives the render engine through the GL callbacks, with a
 * SurfaceTextureWrapper holding the external input texture. onSurfaceCreated creates and attaches
 * that texture and hands its id to the engine. onDrawFrame latches a new image in texture mode,
 * renders, and reports the output size and texture. onPause queues release of GL resources on the
 * GL thread. The engine's source type decides which of these steps apply.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lanrovo.renderlite.frame.IndexElement;
import com.cydelor.common.utils.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class UFRenderView extends BaseRenderView {
    protected Context context;
    /**
     * When true, releaseResources keeps the SurfaceTexture instead of releasing it.
     */
    protected boolean mirrorTexture = false;
    protected SurfaceTextureWrapper textureRenderer;
    protected RectF renderArea = new RectF();
    /**
     * Gates drawing in onDrawFrame; when false, the whole frame is skipped.
     */
    protected boolean frameReady = true;

    public UFRenderView(final Context context, final int renderMode) {
        super(context, renderMode);
        this.context = context;

        textureRenderer = new SurfaceTextureWrapper();
    }

    /**
     * Any nonzero engine source type counts as ready here.
     */
    protected boolean isCameraReady() {
        return renderEngine.getSrcType() != 0;
    }

    /**
     * Only source type 2 reads frames from the SurfaceTexture.
     */
    protected boolean isTextureMode() {
        return renderEngine.getSrcType() == 2;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        setSurfaceTexture(texture, false);
    }

    public void setSurfaceTexture(SurfaceTexture texture, boolean mirror) {
        // The mirror flag is stored even when the texture is ignored below.
        this.mirrorTexture = mirror;
        if (!isCameraReady()) {
            return;
        }
        if (texture == null) {
            return;
        }
        Logger.log("UFRenderView", "setSurfaceTexture");
        textureRenderer.setSurfaceTexture(texture);
        // Attaching needs the GL context, so it is queued to the GL thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                textureRenderer.attachToGlContext();
            }
        });
    }

    public long getTextureTimeStamp() {
        if (isTextureMode()) {
            return textureRenderer.getTimestamp();
        }
        return 0;
    }

    public boolean isFrameEnabled() {
        return frameReady;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // The input texture is created inside the new GL context, and its id is passed to the
        // engine before glInit.
        if (isCameraReady()) {
            textureRenderer.createTexture();
            textureRenderer.attachToGlContext();
            IndexElement indexElement = new IndexElement();
            indexElement.covered = true;
            indexElement.texIndex = textureRenderer.getTextureId();
            renderEngine.setInputFrame(indexElement);
        }

        renderEngine.releaseEffects();
        renderEngine.updateEffectParams();

        renderEngine.glInit();
        renderEngine.setScreenBgColor(renderBgColor);

        // Wakes any thread waiting on frameLock for the surface to become ready.
        synchronized (frameLock) {
            surfaceReady = true;
            frameLock.notifyAll();
        }
        frameReady = true;

        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.onSurfaceCreated();
        }
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        requestRender();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // The engine draws over the full view size kept by the base class.
        renderEngine.setSurfaceROI(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (!isFrameEnabled()) {
            return;
        }

        // updateTexImage latches the newest camera image into the texture before rendering.
        if (isTextureMode()) {
            textureRenderer.updateTexImage();
        }
        if (isCameraReady()) {
            renderEngine.setFrameTime(textureRenderer.getTimestamp());
        }

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        renderEngine.renderFrame();
        renderEngine.glDrawToScreen();

        Point res = renderEngine.getProcSize();
        if (res != null) {
            // A zero processed size is not reported as a frame size.
            if (!res.equals(0, 0)) {
                notifyFrameSize(res.x, res.y);
            }
        }
        notifyTextureUpdated(res.x, res.y, renderEngine.getProcTextureId());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Release is queued first, so the GL cleanup is already on the GL event queue before the
        // base pauses.
        queueEvent(this::releaseResources);
        super.onPause();
    }

    protected void releaseResources() {
        surfaceReady = false;

        if (isCameraReady()) {
            textureRenderer.detachFromGlContext();
            textureRenderer.deleteTexture();
            // A mirrored texture is detached and its GL texture deleted, but the SurfaceTexture
            // itself is kept.
            if (!mirrorTexture) {
                textureRenderer.releaseSurfaceTexture();
            }
        }

        renderEngine.onPause();
        renderEngine.glUninit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        renderEngine.destroyEngine();
        surfaceReady = false;
    }

    public RectF getRenderArea() {
        return renderArea;
    }
}
