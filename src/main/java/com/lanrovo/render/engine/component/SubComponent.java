/*
 * Base for the pieces a StickerSingleComponent chains together, adding the hooks that host calls:
 * release2 on teardown, setPreviewSize and updateConfig on a size or sticker change (size first),
 * and updateFaces once per frame. The constructor runs init itself, so a subclass override of init
 * runs before that subclass's own field initializers.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;

/**
 * sub component
 * 单贴纸组件的子组件
 */

public abstract class SubComponent extends BaseComponent {

    public SubComponent(Context context, ComponentType type) {
        super(context, type);
        init(context, false);
    }

    /**
     * 释放组件
     * 子组件重写，释放资源
     */
    public abstract void release2();

    /**
     * 更新组件的display size
     * @param width render 宽
     * @param height render 高
     */
    public abstract void setPreviewSize(int width, int height);

    /**
     * 更新人脸数据
     * @param faceLandmarks 人脸关键点
     * @param dstEye 人眼点
     * @param dstNose 鼻子点
     * @param dstMouth 嘴巴点
     * @param dstFaceBorder 人脸border
     * @param rotateCatFeature 旋转
     * @param isFrameRateSmooth 帧率是否平稳
     * @param faceCount 人脸个数
     */
    public abstract void updateFaces(float[][] faceLandmarks, float[][] dstEye, float[][] dstNose,
                            float[][] dstMouth, float[][] dstFaceBorder, float[] rotateCatFeature, boolean isFrameRateSmooth, int faceCount);

    /**
     * 更新贴纸
     * @param path  全部path
     * @param configInfo 贴纸配置
     */
    public abstract void updateConfig(String path,StickerConfigInfo configInfo);

}
