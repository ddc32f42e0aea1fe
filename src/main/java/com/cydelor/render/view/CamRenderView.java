/*
 * Live camera preview view that hands each call to its CameraRenderSurface, built in
 * createRenderSurface from the application context and the source type code. Preview control,
 * camera size and orientation, NV21 frames, the surface texture and the viewport all pass straight
 * through. updateRenderArea does nothing here, so renderArea keeps the base class value.
 */
package com.cydelor.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.cydelor.render.callback.RenderResultCallback;
import com.cydelor.render.constant.SrcType;
import com.cydelor.render.param.ParamCamera;
import com.cydelor.render.param.ParamFace;

/**
 * 实时预览渲染
 *
 */
public class CamRenderView extends RenderViewBase<CameraRenderSurface> {


    public CamRenderView(Context context, SrcType type) {
        super(context, type);
    }

    /**
     * closeFaceNormalized is ignored, and this behaves exactly like the two-argument constructor.
     */
    @Deprecated
    public CamRenderView(Context context, boolean closeFaceNormalized, SrcType type) {
        this(context, type);
    }

    @Override
    protected void updateRenderArea() {

    }

    public void startPreview() {
        surfaceView.startPreview();
    }

    public void stopPreview() {
        surfaceView.stopPreview();
    }


    public void setParamWithCallback(ParamCamera paramCamera, final RenderResultCallback callback){
        surfaceView.setParamWithCallback(paramCamera, callback);
    }


    /**
     * Called from the base constructor before this class's constructor body runs. It must assign
     * surfaceView, because the base class uses it right after.
     */
    @Override
    public void createRenderSurface(int type) {
        surfaceView = new CameraRenderSurface(getContext().getApplicationContext(), type);
    }

    public int getOutFrameHeight() {
        return surfaceView.getOutFrameHeight();
    }

    public int getOutFrameWidth() {
        return surfaceView.getOutFrameWidth();
    }

    public long getSurfaceTextureTimeStamp() {
        return surfaceView.getTextureTimeStamp();
    }

    public void setCameraParam(int orientation, boolean withImgAlpha) {
        surfaceView.setCameraParam(orientation, withImgAlpha);
    }

    public void setCameraSize(int width, int height) {
        surfaceView.setCameraSize(width, height);
    }


    /**
     * Frame bytes, size, format code and camera facing reach the surface unchanged.
     */
    public void setDataNV21(byte[] data, int width, int height, int fmt, boolean isFrontCamera) {
        surfaceView.setDataNV21(data, width, height, fmt, isFrontCamera);
    }

    /**
     * Only calls the base version, which forwards to the surface.
     */
    @Override
    public void setFaceInfo(ParamFace param) {
        super.setFaceInfo(param);
    }

    /**
     * 设置render src
     *
     * @param srcType 背景图片/Camera
     */
    public void setRenderSrcType(SrcType srcType) {
        surfaceView.setRenderSrcType(srcType);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceView.setSurfaceTexture(surfaceTexture);
    }



    public void setViewPort(int[] viewPort){
        surfaceView.setViewPort(viewPort);
    }

}
