package com.cydelor.codecsdk.base.render;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.codecsdk.base.bean.VideoFrame;

/**
 *
 * 视频渲染器
 *
 */
public interface Renderer {

    /**
     * 设置纹理变换矩阵
     *
     * @param transform 纹理矩阵
     */
    void setTransform(float[] transform);

    /**
     * 释放资源
     */
    void release();

    /**
     * 设置渲染尺寸
     *
     * @param width  宽
     * @param height 高
     */
    void setSize(int width, int height);

    /**
     * 获取纹理ID
     *
     * @return 纹理ID
     */
    int getTextureId();

    /**
     * 渲染一帧数据
     *
     * @param frame I420 或者 Texture 格式数据
     */
    void renderFrame(VideoFrame frame);

    /**
     * 设置叠加bitmap及其位置
     *
     * @param bitmap   叠加bitmap
     * @param position position
     */
    void setOverlay(Bitmap bitmap, RectF position);

    /**
     * 设置是否启动叠加内容
     *
     * @param overlayEnabled 是否启用
     */
    void setOverlayEnabled(boolean overlayEnabled);

    /**
     * Renderer 回调
     */
    interface RenderListener {
        /**
         * gl帧buffer 绑定之前回调
         *
         * @param render 渲染器
         */
        void onRenderStart(Renderer render);

        /**
         * 画面渲染完成之后回调
         *
         * @param render 渲染器
         */
        void onRenderEnd(Renderer render);
    }
}
