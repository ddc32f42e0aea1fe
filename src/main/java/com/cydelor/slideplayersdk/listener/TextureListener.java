package com.cydelor.slideplayersdk.listener;

import android.graphics.SurfaceTexture;

/**
 * Size changes arrive through both onSurfaceChanged and onSurfaceSizeChanged; implementations may
 * receive either.
 */
public interface TextureListener {
    /**
     * surface创建回调
     */
    void onSurfaceCreated(SurfaceTexture surfaceTexture);

    /**
     * surface尺寸变化回调
     */
    void onSurfaceChanged(SurfaceTexture surfaceTexture, int width, int height);

    /**
     * surface尺寸变化回调
     * @param surface 对应surface
     * @param width 宽度
     * @param height 高度
     */
    void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height);
}
