/*
 * Camera-facing render view that hands its preview input to a CameraSurfaceRenderer built in
 * createEngine, along with camera size, viewport, tool flags and face data, and reads back the
 * size of the last processed output frame. The input is either a SurfaceTexture or NV21 byte
 * frames with their size.
 */
package com.lanrovo.renderlite.view;

import android.graphics.SurfaceTexture;

import com.lanrovo.renderlite.constant.SrcType;
import com.lanrovo.renderlite.param.ParamFace;

public class CamRenderView extends RenderViewBase<CameraSurfaceRenderer> {

    /**
     * Left empty, so renderArea keeps the base class's initial empty rectangle.
     */
    @Override
    protected void updateRenderArea() {

    }

    protected CamRenderView() {
        super(null, null);
    }

    @Override
    public void createEngine(int renderMode) {
        surface = new CameraSurfaceRenderer(getContext().getApplicationContext(), renderMode);
    }

    public void setRenderSrcType(SrcType type) {
        surface.setInputType(type);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        surface.setSurfaceTexture(surfaceTexture);
    }

    public long getSurfaceTextureTimeStamp() {
        return surface.getTextureTimeStamp();
    }

    public void setDataNV21(final byte[] data, final int width, final int height, final int size, final boolean enabled) {
        surface.setYuvData(data, width, height, size, enabled);
    }

    public void setCameraSize(final int w, final int h) {
        surface.setCameraSize(w, h);
    }

    public void setCameraParam(int key, boolean value) {
        surface.applyToolStep(key, value);
    }

    public void setViewPort(int[] viewPort) {
        surface.setViewPort(viewPort);
    }

    @Override
    public void setFaceInfo(ParamFace faceInfo) {
        super.setFaceInfo(faceInfo);
    }

    /**
     * requestRenderFrame returns the renderer's stored output width, which stays zero until a
     * frame with a nonzero processed size is drawn.
     */
    public int getOutFrameWidth() {
        return surface.requestRenderFrame();
    }

    public int getOutFrameHeight() {
        return surface.getOutFrameHeight();
    }
}
