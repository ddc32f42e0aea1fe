package com.cydelor.slideplayersdk.listener;

import com.cydelor.slideplayersdk.view.SPSlideView;

/**
 * <pre>
 *     @desc ： 播放器预览参数设置、控制相关回调。
 * </pre>
 */

public interface SlideViewListener {
    /**
     * surface创建时回调
     */
    void onSlideLoadResReady(SPSlideView mPlayerView);

    /**
     * surface就绪时回调
     */
    void onSurfaceReady(SPSlideView mPlayerView);

    /**
     * 播放进度回调
     */
    void onProgress(SPSlideView mPlayerView, long time);

    /**
     * seek操作结束回调
     */
    void glOnSlidePrepareRender(SPSlideView mPlayerView, long time);

    /**
     * 播放器开始回调
     */
    void onStart(SPSlideView mPlayerView);

    /**
     * 播放器暂停回调
     */
    void onPause(SPSlideView mPlayerView);

    /**
     * 播放器再次开始回调
     */
    void onResume(SPSlideView mPlayerView);

    /**
     * 播放器停止回调
     */
    void onStop(SPSlideView mPlayerView);

    /**
     * 播放器结束回调
     */
    void onDestroy(SPSlideView mPlayerView);

    /**
     * 播放器销毁回调
     */
    void onRelease(SPSlideView mPlayerView);

    /**
     * 播放器错误回调
     */
    void onError(SPSlideView mPlayerView, int code, String msg);
}
