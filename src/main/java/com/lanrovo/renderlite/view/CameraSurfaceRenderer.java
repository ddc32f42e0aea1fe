/*
 * Camera preview renderer that takes either SurfaceTexture frames or NV21 byte buffers and feeds
 * them to the render engine on each draw. Input setters run on the caller's thread, move frame
 * data onto the GL thread with queueEvent, and request a redraw. onDrawFrame replaces the parent's
 * draw entirely: it uploads the pending input, renders, stores the processed output size and
 * reports it. It also logs the preview frame rate and, while isDirty is set, the average draw cost
 * every 30 frames.
 */
package com.lanrovo.renderlite.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import com.lanrovo.renderlite.constant.SrcType;
import com.lanrovo.renderlite.frame.BufferElement;
import com.lanrovo.renderlite.frame.IndexElement;
import com.lanrovo.renderlite.param.ParamFace;
import com.lanrovo.renderlite.param.ParamHair;
import com.cydelor.common.utils.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
class CameraSurfaceRenderer extends UFRenderView {
    /**
     * Last source type value sent to the engine; it starts at 0, and only changes are forwarded.
     */
    protected int inputType;
    /**
     * Kept from the last nonzero processed size, so callers still see the previous size when a
     * frame reports zero.
     */
    protected int outFrameWidth;
    protected int outFrameHeight;
    /**
     * Written by setCameraSize and setYuvData; onDrawFrame drops YUV frames whose size differs
     * from these.
     */
    protected int cameraWidth, cameraHeight;
    protected int contentWidth, contentHeight;
    private boolean contentSizeChanged = false;
    private IndexElement frameData;
    private BufferElement yuvFrame;
    /**
     * Only guards the requestRender call in setYuvData; nothing else in this class locks it.
     */
    private Object frameLock = new Object();
    // frame rate logging
    private long frameCount = 0;
    private long fpsStartTime = 0L;

    // draw cost logging
    private long drawCostTotal = 0L;
    private long drawFrameCount = 0L;

    public CameraSurfaceRenderer(Context context, int renderMode) {
        super(context, renderMode);
        renderEngine.setCacheDisabled(false);
        frameData = new IndexElement();
        yuvFrame = new BufferElement();
    }

    /**
     * Repeated types are ignored; a change updates the engine and asks for a redraw.
     */
    public void setInputType(SrcType type) {
        if (type.type() == inputType) {
            return;
        }
        Log.e("CamSurface", "inputType changed: " + type);
        this.inputType = type.type();
        renderEngine.setSrcType(inputType);
        requestRender();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        super.setSurfaceTexture(texture);
        if (texture == null) {
            return;
        }
        // Each new camera image triggers a redraw, but only while the engine is in texture mode.
        texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                if (isTextureMode()) {
                    Logger.logFormat("CamSurface", "refresh: texture");
                    requestRender();
                }
            }
        });
    }

    public void setYuvData(final byte[] data, final int width, final int height, final int size, final boolean enabled) {
        // In texture mode, byte frames are dropped, since draws read the SurfaceTexture instead.
        if (isTextureMode()) {
            return;
        }
        Logger.logFormat("CamSurface", "refresh: yuv w " + width + " h " + height);
        // The size is recorded at once on the caller's thread, while the buffer fields change
        // later on the GL thread; the draw-time size check compares the two.
        cameraWidth = width;
        cameraHeight = height;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The array reference is kept, not copied, so later writes to it by the caller
                // reach the next draw.
                yuvFrame.buffer = data;
                yuvFrame.size = new Point(width, height);
                yuvFrame.format = size;
                yuvFrame.covered = enabled;
                if (frameLock != null) {
                    synchronized (frameLock) {
                        CameraSurfaceRenderer.this.requestRender();
                    }
                } else {
                    CameraSurfaceRenderer.this.requestRender();
                }
            }
        });
    }

    public void setCameraSize(int w, int h) {

        cameraWidth = w;
        cameraHeight = h;
        Logger.logFormat("CamSurface", "performance-log setCameraSize:  w " + w + " h " + h);
        renderEngine.setCameraSize(w, h);
    }

    public void applyToolStep(int key, boolean value) {
        renderEngine.setCameraParam(key, value);
    }

    public void setViewPort(int[] viewport) {
        renderEngine.setClipROI(viewport);
    }

    @Override
    public void setContentSize(int w, int h) {
        super.setContentSize(w, h);
        contentWidth = w;
        contentHeight = h;
    }

    @Override
    public void setFaceInfo(ParamFace faceInfo) {
        super.setFaceInfo(faceInfo);
    }

    @Override
    public void setHairTrackInfo(ParamHair hairInfo) {
        super.setHairTrackInfo(hairInfo);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.log("CamSurface", "onSurfaceCreated");
        frameReady = true;
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.log("CamSurface", "onSurfaceChanged w: " + width + " h: " + height);
        super.onSurfaceChanged(gl, width, height);
    }

    /**
     * Overrides the parent draw without calling it, so every step of the frame happens here.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // frame rate and draw cost logging
        frameCount += 1;
        // fpsStartTime is set on the first call, so the rate covers every call since then,
        // including frames skipped below.
        if (fpsStartTime <= 0L) {
            fpsStartTime = System.currentTimeMillis();
        }

        if (isDirty) {
            // glFinish waits for earlier GL work, so the timing below covers only this frame.
            GLES20.glFinish();
            if (drawFrameCount == 0) {
                Logger.log("CamSurface", "performance-log onDrawFrame start");
            }
            drawFrameCount++;
        }
        long startTime = System.currentTimeMillis();
        // Logs the average rate since the first draw; for example, 300 calls over 10000 ms gives
        // 30.
        Logger.d("CamSurface","预览帧率=" + (frameCount * 1000f / (System.currentTimeMillis() - fpsStartTime)));

        if (!isFrameEnabled()) {
            return;
        }

        long timestart = System.currentTimeMillis();
        if (isTextureMode()) {
            textureRenderer.updateTexImage();
            Logger.log("CamSurface", "updateSurfaceTexture takes time=" + (System.currentTimeMillis() - timestart));
        } else {
            if (yuvFrame.buffer != null) {
                // A buffer whose size no longer matches the latest camera size is skipped, which
                // also skips clearing and rendering for this call.
                if (cameraWidth != yuvFrame.size.x || cameraHeight != yuvFrame.size.y) {
                    return;
                }
                renderEngine.setInputFrame(yuvFrame);
                Logger.log("CamSurface", "setCameraData takes time=" + (System.currentTimeMillis() - timestart));
            }
        }
        // The timestamp is the SurfaceTexture's in texture mode and 0 otherwise.
        setFrameTime(getTextureTimeStamp());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (contentSizeChanged) {
            contentSizeChanged = false;
            setContentSize(contentWidth, contentHeight);
        }

        renderEngine.renderFrame();
        renderEngine.glDrawToScreen();

        Point res = renderEngine.getProcSize();
        if (res != null) {
            if (!res.equals(0, 0)) {
                outFrameWidth = res.x;
                outFrameHeight = res.y;
                notifyFrameSize(res.x, res.y);
            }
        }
        notifyTextureUpdated(outFrameWidth, outFrameHeight, renderEngine.getProcTextureId());
        if (isDirty) {
            GLES20.glFinish();
            long usedTime = System.currentTimeMillis() - startTime;
            drawCostTotal += usedTime;
            // Every 30 timed frames, logs the mean cost and resets both totals; for example, 450
            // ms over 30 frames logs 15.
            if (drawFrameCount >= 30) {
                Logger.log("CamSurface", "performance-log onDrawFrame end , cost = " + drawCostTotal / drawFrameCount);
                drawFrameCount = 0L;
                drawCostTotal = 0L;
            }
        } else {
            Logger.log("CamSurface", "onDraw takes time=" + (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Despite its name, returns the stored output width and triggers no render.
     */
    public int requestRenderFrame() {
        return outFrameWidth;
    }

    public int getOutFrameHeight() {
        return outFrameHeight;
    }
}
