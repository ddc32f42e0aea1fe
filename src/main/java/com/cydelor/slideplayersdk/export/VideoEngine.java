/*
 * Wraps one VideoDecoder and lets callers wait for a seek: each aligned seek or start-time request
 * queues a PlayTask that the decoder's frame and error callbacks later run. Seeks go on alignQueue
 * and start-time requests on seekQueue; each callback picks a queue from the decoder's
 * isEndOfStream flag, drains the other queue and runs one task from its own. Most playback calls
 * are forwarded only while the decoder isSeekable, and video info is refreshed on each
 * setDataSource.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.render.GLExecutor;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.listener.TaskListener;
import com.cydelor.slideplayersdk.util.CodecUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

class VideoEngine implements VideoDecoder.ProgressListener,
        VideoDecoder.DecodeErrorCallback, VideoDecoder.FrameCallback {

    private final VideoDecoder engine;

    /**
     * Tasks from alignSeekTo, served by callbacks that are not at end of stream.
     */
    private final ConcurrentLinkedQueue<PlayTask> alignQueue;
    /**
     * Tasks from alignStartTime, served by callbacks at end of stream.
     */
    private final ConcurrentLinkedQueue<PlayTask> seekQueue;
    /**
     * Holds a default VideoInfo until setDataSource replaces it with the decoder's info.
     */
    private VideoInfo videoInfo = new VideoInfo();
    /**
     * Cleared by PreviewManager when the engine is removed, so onError reads it once into a local.
     */
    private TaskListener<VideoEngine> listener;

    VideoEngine(Context context, boolean isAligned, boolean isMV) {
        Context app = context.getApplicationContext();
        int type = chooseDecoderType(isAligned, isMV);
        alignQueue = new ConcurrentLinkedQueue<PlayTask>();
        seekQueue = new ConcurrentLinkedQueue<PlayTask>();
        engine = CodecFactory.createVideoDecoder(app, type);
        engine.setRotation(0);
        // Autoplay is off; the decoder advances only through seek, start-time, resume and read
        // calls, and this instance receives its frame, progress and error callbacks.
        engine.setAutoPlay(false);
        engine.setFrameCallback(this);
        engine.setProgressListener(this);
        engine.setErrorCallback(this);
    }

    /**
     * Decoder type 2 is used for MV layers on whitelisted models, or for aligned layers on API 23
     * or below; otherwise type 1. Example: an aligned, non-MV layer on API 24 gets type 1.
     */
    private static int chooseDecoderType(boolean isAligned, boolean isMV) {
        boolean useAltDecoder = CodecUtil.isWhitelistedModel() && isMV;
        useAltDecoder |= isAligned && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
        return useAltDecoder ? 2 : 1;
    }

    /* package */ void setListener(TaskListener<VideoEngine> l) {
        listener = l;
    }

    /* package */ void setExecutor(GLExecutor executor) {
        // The executor becomes the decoder's frame provider.
        engine.setFrameProvider(executor);
    }

    private void destroyDecoder() {
        if (isSeekable()) {
            engine.destroy();
        }
    }

    /* package */ void setLogLevel(int level) {
        engine.setSkipFrames(level);
    }

    /**
     * 设置循环播放模式
     */
    /* package */ void setLooping(boolean loop) {
        engine.setLooping(loop);
    }

    /* package */ void setPtsInfo(VideoPtsInfo ptsInfo) {
        engine.setPtsInfo(ptsInfo);
    }

    /* package */ void setLoopMode(int loopMode) {
        // The mode value is forwarded to the decoder's setFrameRate.
        engine.setFrameRate(loopMode);
    }

    /**
     * 获取视频时长
     *
     * @return 视频时长
     */
    /* package */ float getDuration() {
        return videoInfo.duration;
    }

    /* package */ boolean isFinished() {
        return engine.isFinished();
    }

    /* package */ boolean isSeekable() {
        return engine.isSeekable();
    }

    /* package */ void pause() {
        if (isSeekable()) {
            engine.pause();
        }
    }

    /* package */ void reset() {
        if (isSeekable()) {
            engine.reset();
        }
    }

    /* package */ void resume() {
        if (isSeekable()) {
            engine.resume();
        }
    }

    /* package */ VideoFrame readFrame() {
        VideoFrame frame = null;
        if (isSeekable()) {
            frame = engine.readFrame();
        }
        return frame;
    }

    /**
     * 设置播放源，Asset Res文件对应路径
     *
     * @param path Asset Res文件对应路径
     */
    /* package */ void setDataSource(String path) {
        // The path is parsed as a Uri, and video info is read back after the source is set, so
        // getDuration reflects this source.
        Uri uri = Uri.parse(path);
        engine.setDataSource(uri);
        videoInfo = engine.getVideoInfo();
    }

    /**
     * 释放资源
     */
    /* package */ void destroy() {
        Logger.debug("SPVideoEngine", "lifecycle-destroy ");
        destroyDecoder();
    }

    /**
     * 设置是否静音
     *
     * @param muted 是否静音
     */
    /* package */ void setMuted(boolean muted) {
        if (isSeekable()) {
            engine.setMuted(muted);
        }
    }

    /**
     * 设置开始播放的时间点
     *
     * @param time 时间点
     */
    /* package */ void setStartTime(float time) {
        if (isSeekable()) {
            engine.setStartTime((long) time);
        }
    }

    /**
     * 播放到指定时间点
     *
     * @param curr 指定时间
     */
    /* package */ void seekTo(float curr) {
        if (isSeekable()) {
            engine.seekTo((long) curr);
        }
    }

    /* package */ void alignSeekTo(float frame, PlayTask task) {
        if (isSeekable()) {
            task.volume = frame;
            alignQueue.offer(task);
            engine.seekTo((long) frame);
        }
    }

    /* package */ void alignStartTime(float frame, PlayTask task) {
        if (isSeekable()) {
            task.volume = frame;
            seekQueue.offer(task);
            engine.setStartTime((long) frame);
        }
    }

    /**
     * Example: with isSeeking false, every pending seekQueue task is run and discarded, then one
     * alignQueue task runs. Running the stale tasks too releases any waiter counting on them.
     */
    private void dispatchTasks(boolean isSeeking) {
        dropPending(isSeeking);
        PlayTask task = pollTask(isSeeking);
        if (task != null) {
            task.run();
        }
    }

    private void dropPending(boolean isSeeking) {
        ConcurrentLinkedQueue<PlayTask> queue =
                isSeeking ? alignQueue : seekQueue;
        // 同步丢弃异步队列
        while (!queue.isEmpty()) {
            PlayTask task = queue.poll();
            if (task != null) {
                task.run();
                Logger.warn("SPVideoEngine", "align drop callback, frame: " + task.volume + " isSeek: " + isSeeking);
            }
        }
    }

    private PlayTask pollTask(boolean isSeeking) {
        ConcurrentLinkedQueue<PlayTask> queue =
                isSeeking ? seekQueue : alignQueue;
        return queue.poll();
    }

    @Override
    public void onProgress(VideoDecoder sender, long currentFrame) {
    }

    @Override
    public void onComplete(VideoDecoder sender) {
    }

    @Override
    public void onProgress(VideoDecoder sender, float rate) {

    }

    /**
     * Each decoded frame releases at most one task from its queue, plus every stale task in the
     * other queue.
     */
    @Override
    public void onResult(VideoDecoder sender, VideoFrame frame) {
        dispatchTasks(sender.isEndOfStream());
    }

    /**
     * Tasks are dispatched before the error is reported, so a render pass waiting on this engine
     * is released.
     */
    @Override
    public void onError(VideoDecoder sender, CodecError.ErrorInfo error) {
        dispatchTasks(sender.isEndOfStream());
        TaskListener<VideoEngine> l = listener;
        if (l != null) {
            l.onError(this, error.code, error.message);
        }
    }

    /**
     * Only the fallback-failure code is acted on. When not at end of stream, the head seek is
     * re-issued with peek, so its task stays queued for a later frame callback. At end of stream,
     * the next start-time task is removed and run.
     */
    @Override
    public void onErrorInfo(VideoDecoder sender, CodecError.ErrorInfo error) {
        if (error.code == CodecError.DecoderError.mediaCodecDecodeFallbackFail.code) {
            Logger.debug("SPVideoEngine", "align error shift2Soft");
            if (!sender.isEndOfStream()) {
                PlayTask task = alignQueue.peek();
                if (task != null) {
                    seekTo(task.volume);
                }
            } else {
                PlayTask task = seekQueue.poll();
                if (task != null) {
                    task.run();
                }
            }
        }
    }
}
