/*
 * Drives a SimpleExoPlayer without a view and plays local paths directly or network urls through
 * the shared caching proxy. setDataSource updates cache-listener registrations on the calling
 * thread, resolves the proxy url on a shared pool thread, and posts the prepare back to the main
 * looper, but only if that url is still the latest source. An internal player listener turns a
 * source-driven timeline change plus the next READY state into a single onPlaybackStarted
 * callback. After release the player field is null, so every public method that checks it does
 * nothing, and the lock keeps release from overlapping a proxied prepare.
 */
package com.cydelor.video.networkplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放网络视频资源，自动缓存
 */
public class NetworkPlayer {

    /**
     * Static, so every instance shares one cached pool for resolving proxy urls.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;

    private CacheListener cacheListener;
    private HttpProxyCacheServer proxy;
    private String path;

    private ProgressiveMediaSource.Factory mediaSourceFactory;

    /**
     * Set on a source update and cleared on the next READY, so onPlaybackStarted fires once per
     * new source.
     */
    private boolean awaitingFirstFrame = false;
    /**
     * 是否自动播放
     */
    private boolean autoPlay = false;
    private boolean looping = false;

    private SimpleExoPlayer player;
    /**
     * 播放状态监听
     */
    private PlayerEventListener eventListener;
    /**
     * Main-looper handler, created the first time a proxy url is resolved.
     */
    private Handler handler;
    /**
     * Guards release against a posted proxied prepare.
     */
    private final Object lock = new Object();

    public NetworkPlayer(Context context, int bufferMinMs, int bufferMaxMs) {
        this.context = context;
        initPlayer(bufferMinMs, bufferMaxMs);
    }

    public NetworkPlayer(Context context) {
        // Defaults: 1000 ms minimum and 5000 ms maximum buffer.
        this(context,  1000, 5000);
    }

    private void initPlayer(int minMs, int maxMs) {
        Log.d("NetworkPlayer", "init");
        // The minimum is also used for start and rebuffer thresholds, e.g. (1000, 5000) gives
        // 1000, 5000, 1000, 1000.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(minMs, maxMs, minMs, minMs)
                .build();
        player = new SimpleExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .build();
        // Autoplay starts out on, overriding the field default of false.
        setAutoPlay(true);
        // 监听播放状态，在数据源更新后首次 ready 时通知
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // ready 状态和第一帧 ready 状态存在一点时间差，但可忽略
                if (state == Player.STATE_READY && awaitingFirstFrame) {
                    awaitingFirstFrame = false;
                    if (eventListener != null) {
                        eventListener.onPlaybackStarted();
                    }
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                // 在重新设置数据源时开始监听第一帧
                if (reason == Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
                    // A source update arms the flag, and onPlaybackStateChanged clears it on
                    // READY.
                    awaitingFirstFrame = true;
                }
            }
        });
    }

    /**
     * 当需要更多的对SimpleExoPlayer进行操作时，可以使用此方法获取
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * 获取播放器当前播放位置
     * @return 当前播放位置
     */
    public long getCurrentPosition() {
        // Returns 0 once released.
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * 获取播放器视频总时长
     * @return 总时长
     */
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * 设置是否自动播放
     * @param autoPlay 是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        // After release, calls are ignored and the flag is not stored.
        if (player == null) {
            return;
        }
        this.autoPlay = autoPlay;
        player.setPlayWhenReady(autoPlay);
    }

    /**
     * 设置是否循环
     * @param looping 是否循环
     */
    public void setLooping(boolean looping) {
        if (player == null) {
            return;
        }
        this.looping = looping;
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    /**
     * 设置缓存监听.
     *
     * @param listener 传null的话就不会主动去上报缓存事件
     */
    public void setCacheListener(CacheListener listener) {
        if (player == null) {
            return;
        }

        if (cacheListener != null && cacheListener != listener) {
            if (proxy == null) {
                proxy = VideoCacheManager.getInstance().getProxy(context);
            } else {
                proxy.unregisterCacheListener(cacheListener);
            }
        }
        // Computed before the field is overwritten, so setting the same listener twice registers
        // it only once.
        boolean changed = cacheListener != listener;
        cacheListener = listener;
        // path is the last source given, whether network or local; with no source yet,
        // registration waits for setDataSource.
        if (changed && listener != null && proxy != null && path != null) {
            proxy.registerCacheListener(listener, path);
        }
    }

    /**
     * 设置播放状态监听
     * @param eventListener 状态监听对象
     */
    public void setEventListener(PlayerEventListener eventListener) {
        if (player == null) {
            return;
        }

        // The old listener is removed from both the event and the video lists before the new one
        // is added, so no listener is attached twice.
        if (this.eventListener != null) {
            player.removeListener(this.eventListener);
            player.removeVideoListener(this.eventListener);
        }
        this.eventListener = eventListener;
        if (eventListener != null) {
            player.addListener(this.eventListener);
            player.addVideoListener(this.eventListener);
        }
    }

    /**
     * 设置视频输出的 SurfaceHolder
     */
    public void setSurfaceHolder(SurfaceHolder surface) {
        if (player == null) {
            return;
        }
        player.setVideoSurfaceHolder(surface);
    }

    /**
     * 设置播放文件路径.
     * @param dataSource url or local video path
     */
    public void setDataSource(String dataSource) {
        // Network urls go through the cache proxy by default.
        setDataSource(dataSource, true);
    }

    /**
     * 设置播放文件路径.
     * @param dataSource url or local video path
     * @param load 网络地址是否通过缓存代理播放.
     */
    public void setDataSource(String dataSource, boolean load) {
        if (player == null) {
            return;
        }

        Log.d("NetworkPlayer", "path :" + dataSource + ", cache:" + load);
        // An empty source returns early, leaving the current source and path unchanged.
        if (TextUtils.isEmpty(dataSource)) {
            return;
        }

        // 只需要自动缓存的url需要进入该分支
        if (load && (dataSource.startsWith("http://") || dataSource.startsWith("https://"))) {
            // 如果路径变化,则需要更换监听
            if (proxy != null) {
                // Same idea as setCacheListener: move the registration only when the url changes.
                if (cacheListener != null && (path == null || !path.equals(dataSource))) {
                    if (path != null) {
                        proxy.unregisterCacheListener(cacheListener, path);
                    }
                    proxy.registerCacheListener(cacheListener, dataSource);
                }
            } else {
                proxy = VideoCacheManager.getInstance().getProxy(context);
                if (cacheListener != null) {
                    proxy.registerCacheListener(cacheListener, dataSource);
                }
            }
            // 本地已经有缓存了,马上通知总大小
            if (cacheListener != null && proxy.isCached(dataSource)) {
                // A full cache means no progress events will come, so completion is reported
                // immediately.
                cacheListener.onCacheAvailable(proxy.getCacheFile(dataSource), dataSource, 100);
            }

            // The proxy url is resolved on a pool thread instead of the caller's thread.
            executor.submit(() -> playProxyUrl(dataSource));
        } else {
            // Local paths, or urls with load false, are prepared at once on the calling thread.
            prepareRawPath(dataSource);
        }
        // Set after scheduling. When called on the main thread, the posted check in playProxyUrl
        // runs in a later message and sees this value. For example, setDataSource(A) then
        // setDataSource(B) before A resolves means A's task sees B and skips.
        path = dataSource;
    }

    private void playProxyUrl(String dataSource) {
        // Runs on the pool thread.
        final String proxyUrl = proxy.getProxyUrl(dataSource);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The player is prepared back on the main looper.
        handler.post(() -> {
            // Only the most recently set source is prepared.
            if (dataSource.equals(path)) {
                playRawPathSynchronized(proxyUrl);
            }
        });
    }

    private void playRawPathSynchronized(String proxyUrl) {
        // Holding the lock means release cannot run in the middle of this prepare.
        synchronized (lock) {
            prepareRawPath(proxyUrl);
        }
    }

    public String getPath() {
        return path;
    }

    private void prepareRawPath(String rawPath) {
        Log.d("NetworkPlayer", "raw_path :" + rawPath);
        // Reached when a posted prepare runs after release; it then does nothing.
        if (player == null) {
            return;
        }

        if (mediaSourceFactory == null) {
            mediaSourceFactory = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context));
        }

        ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(rawPath));
        player.setMediaSource(mediaSource);

        player.prepare();
    }

    /**
     * Active means playing, buffering while meant to play, or ended in repeat-one mode.
     */
    public boolean isActive() {
        if (player == null) {
            return false;
        }
        return player.isPlaying() ||
                (player.getPlaybackState() == Player.STATE_BUFFERING && player.getPlayWhenReady()) ||
                (player.getPlaybackState() == Player.STATE_ENDED && player.getRepeatMode() == Player.REPEAT_MODE_ONE);
    }

    public void pause() {
        Log.d("NetworkPlayer", "pause");
        if (player == null) {
            return;
        }
        player.pause();
    }

    public void resume() {
        Log.d("NetworkPlayer", "resume");
        if (player == null) {
            return;
        }
        player.play();
    }

    public void release() {
        synchronized (lock) {
            Log.d("NetworkPlayer", "release");
            if (player != null) {
                // Stops and resets the player before listeners are removed and it is released.
                player.stop(true);
                if (eventListener != null) {
                    player.removeListener(eventListener);
                    player.removeVideoListener(eventListener);
                }
                player.release();
                player = null;
            }

            // The listener is unregistered from every url and the reference to the shared proxy is
            // dropped; the proxy itself is not shut down.
            if (cacheListener != null && proxy != null) {
                proxy.unregisterCacheListener(cacheListener);
                cacheListener = null;
                proxy = null;
            }
            mediaSourceFactory = null;
        }
    }
}
