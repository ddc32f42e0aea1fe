/*
 * A PlayerView with controls hidden that builds its own SimpleExoPlayer and plays one path at a
 * time. For http and https paths, setVideoPath keeps the cache listener registered against the
 * original url on the shared proxy from VideoCacheManager, then plays the proxy url; other paths
 * go straight to setVideoRawPath. setLoadControl, and setBufferMs through it, throw away the
 * current player and build a new one that keeps only the stored looping and autoPlay flags. Set
 * the buffer sizes before giving a path, because media set earlier is not carried over.
 */
package com.cydelor.video.networkplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * 仅视频播放
 */
@Deprecated
public class ExoVideoView extends PlayerView {

    /**
     * Replaced by a new instance on every setLoadControl call; the old one is released first.
     */
    private SimpleExoPlayer player;
    /**
     * Built lazily on the first setVideoRawPath and reused for every later source.
     */
    private ProgressiveMediaSource.Factory mediaSourceFactory;

    /**
     * 播放最小缓冲时长，当可用媒体时长小于该值时进入Buffering状态继续缓冲
     */
    private int bufferMinMs = 1000;
    /**
     * 播放最大缓冲时长，缓冲时缓冲的媒体数据量的最大值
     */
    private int bufferMaxMs = 5000;
    /**
     * Buffer needed before playback starts; setBufferMs keeps it no larger than bufferMinMs.
     */
    private int playbackBufferMs = 500;
    /**
     * Buffer needed to resume after a rebuffer; setBufferMs keeps it no larger than bufferMinMs.
     */
    private int rebufferMs = 1000;

    private CacheListener cacheListener;
    private HttpProxyCacheServer proxy;
    /**
     * Holds the original network url, not the proxy url, because cache listeners are registered on
     * the proxy by that url.
     */
    private String path;
    /**
     * autoPlay and looping are stored so that each player built by setLoadControl gets the same
     * settings.
     */
    private boolean autoPlay;
    private boolean looping;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer() {
        Log.d("ExoVideoView", "init");
        setUseController(false);

        // Uses the field defaults: 1000 ms minimum, 5000 ms maximum, 500 ms to start and 1000 ms
        // after a rebuffer.
        setLoadControl(new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferMinMs, bufferMaxMs, playbackBufferMs, rebufferMs)
                .build());
    }

    /**
     * 设置播放时缓冲配置.
     * @param bufferMinMs 最小缓冲时长
     * @param bufferMaxMs 最大缓冲时长
     */
    public void setBufferMs(int bufferMinMs, int bufferMaxMs) {
        this.bufferMinMs = bufferMinMs;
        this.bufferMaxMs = bufferMaxMs;
        // The two values are only ever lowered. For example, setBufferMs(300, 2000) sets both to
        // 300; a later setBufferMs(2000, 8000) leaves them at 300.
        playbackBufferMs = Math.min(bufferMinMs, playbackBufferMs);
        rebufferMs = Math.min(bufferMinMs, rebufferMs);

        setLoadControl(new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferMinMs, bufferMaxMs, playbackBufferMs, rebufferMs)
                .build());
    }

    @Override
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * 获取播放器当前播放位置
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * 获取播放器视频总时长
     * @return 总时长
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Releases any existing player, builds one with the given load control, reapplies the stored
     * repeat mode and autoPlay, and attaches it to this view. Media set on the old player is lost.
     */
    public void setLoadControl(LoadControl loadControl) {
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(getContext())
                .setLoadControl(loadControl)
                .build();
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // 自动播放
        player.setPlayWhenReady(autoPlay);
        this.setPlayer(player);
    }

    /**
     * 设置是否自动播放
     * @param autoPlay 是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        // Stored even when no player exists yet, so the next player built picks it up.
        this.autoPlay = autoPlay;
        if (player != null) {
            player.setPlayWhenReady(autoPlay);
        }
    }

    /**
     * 设置是否循环
     * @param looping 是否循环
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    /**
     * 设置缓存监听.
     *
     * @param listener 传null的话就不会主动去上报缓存事件
     */
    public void setCacheListener(CacheListener listener) {
        // A different listener replaces the old one. The old one is removed from every url if a
        // proxy exists; otherwise the shared proxy is fetched instead.
        if (cacheListener != null && cacheListener != listener) {
            if (proxy == null) {
                proxy = VideoCacheManager.getInstance().getProxy(getContext());
            } else {
                proxy.unregisterCacheListener(cacheListener);
            }
        }
        // Registration needs a known network path. When there is none, setVideoPath registers the
        // listener later.
        if (proxy != null && path != null && listener != null && listener != cacheListener) {
            proxy.registerCacheListener(listener, path);
        }
        cacheListener = listener;
    }

    /**
     * 设置播放文件路径.
     * @param path url or local video path
     */
    public void setVideoPath(String path) {
        Log.d("ExoVideoView", "path :" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // 需要自动缓存
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // 如果路径变化,则需要更换监听
            if (proxy != null) {
                // Re-registers only when the url changes, so setting the same url again keeps the
                // one existing registration.
                if (cacheListener != null && (this.path == null || !this.path.equals(path))) {
                    if (this.path != null) {
                        proxy.unregisterCacheListener(cacheListener, this.path);
                    }
                    proxy.registerCacheListener(cacheListener, path);
                }
            } else {
                // The first network path fetches the shared proxy and registers any stored
                // listener for this url.
                proxy = VideoCacheManager.getInstance().getProxy(getContext());
                if (cacheListener != null) {
                    proxy.registerCacheListener(cacheListener, path);
                }
            }
            this.path = path;
            // 本地已经有缓存了,马上通知总大小
            if (cacheListener != null && proxy.isCached(path)) {
                // A file that is already fully cached sends no progress events, so 100 percent is
                // reported right away.
                cacheListener.onCacheAvailable(proxy.getCacheFile(path), path, 100);
            }
            // Only network paths are rewritten to the local proxy url; local paths reach
            // setVideoRawPath unchanged.
            path = proxy.getProxyUrl(path);
        }
        setVideoRawPath(path);
    }

    /**
     * 设置播放raw文件路径.
     * @param rawPath file path
     */
    public void setVideoRawPath(String rawPath) {
        Log.d("ExoVideoView", "raw_path :" + rawPath);
        // Builds a player through initPlayer if none exists.
        if (player == null) {
            initPlayer();
        }

        if (mediaSourceFactory == null) {
            mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext()));
        }

        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(rawPath));
        player.setMediaSource(mediaSource);

        // Starts loading. Playback begins once ready only if autoPlay set playWhenReady.
        player.prepare();
    }

}
