package com.cydelor.slideplayersdk.listener;

import com.cydelor.slideplayersdk.view.SPSlideViewOld;

/**
 * <pre>
 *     @desc ： 播放器预览参数设置、控制相关回调。
 * </pre>
 */
@Deprecated
public interface OldSlideViewListener {
    /**
     * surface创建时回调
     */
    void onCreate(SPSlideViewOld player);

    /**
     * surface就绪时回调
     */
    void onSurfaceReady(SPSlideViewOld player);

    /**
     * 播放进度回调
     */
    void onProgress(SPSlideViewOld player, long time);

    /**
     * seek操作结束回调
     */
    void onSeek(SPSlideViewOld player, long time);

    /**
     * 播放器开始回调
     */
    void onStart(SPSlideViewOld player);

    /**
     * 播放器暂停回调
     */
    void onPause(SPSlideViewOld player);

    /**
     * 播放器再次开始回调
     */
    void onResume(SPSlideViewOld player);

    /**
     * 播放器停止回调
     */
    void onStop(SPSlideViewOld player);

    /**
     * 播放器结束回调
     */
    void onDestroy(SPSlideViewOld player);

    /**
     * 播放器销毁回调
     */
    void onRelease(SPSlideViewOld player);

    /**
     * 播放器错误回调
     */
    void onError(SPSlideViewOld player, int code, String msg);
}
