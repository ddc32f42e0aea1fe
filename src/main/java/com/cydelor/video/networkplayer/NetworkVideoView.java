/*
 * A PlayerView with controls hidden that shows the player of a NetworkPlayer it owns and passes
 * every other call to it. setBufferMs releases that NetworkPlayer and builds a new one, so the
 * listeners, flags and data source given before it are lost and must be set again afterwards.
 */
package com.cydelor.video.networkplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.danikula.videocache.CacheListener;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * 用于普通视频播放
 */
public class NetworkVideoView extends PlayerView {

    /**
     * Replaced by setBufferMs; calls made earlier went to the old instance.
     */
    private NetworkPlayer networkPlayer;

    public NetworkVideoView(Context context) {
        this(context, null);
    }

    public NetworkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer() {
        setUseController(false);
        networkPlayer = new NetworkPlayer(getContext());
        // Attaches the inner SimpleExoPlayer so this view renders its video.
        setPlayer(networkPlayer.getPlayer());
    }

    /**
     * 设置播放时缓冲配置.
     * @param bufferMinMs 最小缓冲时长
     * @param bufferMaxMs 最大缓冲时长
     */
    public void setBufferMs(int bufferMinMs, int bufferMaxMs) {
        if (networkPlayer != null) {
            // Releasing first frees the old player and its cache-listener registration before the
            // replacement is built.
            networkPlayer.release();
        }
        // The new player has autoplay on and no source, listeners or looping.
        networkPlayer = new NetworkPlayer(getContext(), bufferMinMs, bufferMaxMs);
        setPlayer(networkPlayer.getPlayer());
    }

    /**
     * Returns the current instance, which changes after setBufferMs.
     */
    public NetworkPlayer getNetworkPlayer() {
        return networkPlayer;
    }

    /**
     * 获取播放器当前播放位置
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        return networkPlayer.getCurrentPosition();
    }

    /**
     * 获取播放器视频总时长
     * @return 总时长
     */
    public long getDuration() {
        return networkPlayer.getDuration();
    }

    /**
     * 设置是否自动播放
     * @param autoPlay 是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        networkPlayer.setAutoPlay(autoPlay);
    }

    /**
     * 设置是否循环
     * @param looping 是否循环
     */
    public void setLooping(boolean looping) {
        networkPlayer.setLooping(looping);
    }

    /**
     * 设置缓存监听.
     *
     * @param listener 传null的话就不会主动去上报缓存事件
     */
    public void setCacheListener(CacheListener listener) {
        networkPlayer.setCacheListener(listener);
    }

    /**
     * @see NetworkPlayer#setEventListener
     */
    public void setEventListener(PlayerEventListener eventListener) {
        networkPlayer.setEventListener(eventListener);
    }

    /**
     * 设置播放文件路径.
     * @param dataSource url or local video path
     */
    public void setDataSource(String dataSource) {
        networkPlayer.setDataSource(dataSource);
    }

    /**
     * @see NetworkPlayer#setDataSource(String, boolean)
     */
    public void setDataSource(String dataSource, boolean load) {
        networkPlayer.setDataSource(dataSource, load);
    }
}
