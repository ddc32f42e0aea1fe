package com.cydelor.video.networkplayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * 组合 Player.EventListener 和 VideoListener
 */
public interface PlayerEventListener extends Player.EventListener, VideoListener {
    /**
     * 数据源更新后播放器首次进入 ready 状态时通知
     */
    default void onPlaybackStarted() {};
}
