/*
 * Abstract MediaCodec decoder that runs every decode request on its own handler thread. Public
 * calls such as setDataSource, seekTo, setStartTime and setMuted wrap a target time, a retry bound
 * and a sleep value in an EventInfo and queue it through sendEvent. handleDecodeMessage consumes
 * each event: it asks frameRateController for a step (seek, wait or acquire), loops until a buffer
 * arrives or the retry bound runs out, then passes the buffer to the subclass handleOutputBuffer
 * and notifies listeners. State is shared across threads through flags. paused gates whether
 * operations are accepted, started is false while an event runs, and decodedFrames == 6 marks
 * teardown. create picks the concrete subclass.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.event.EventInfo;
import com.cydelor.codecsdk.base.strategy.DecodeStrategy;
import com.cydelor.codecsdk.base.strategy.PtsSection;
import com.cydelor.codecsdk.base.thread.pool.HandlerFactory;
import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.decode.core.DecodeCore;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;

public abstract class MediaCodecVideoDecoder extends VideoDecoder implements DecodeCore.ErrorListener {

    private static final String TAG = "VideoDecoderMC";

    /**
     * These defaults are replaced by applyRetryConfig as soon as a core is created.
     */
    protected int seekRetryCount = 10;
    protected int playRetryCount = 10;
    protected int waitTimeMs = 150;

    protected DecodeCore codec;
    protected SurfaceTextureWrapper surfaceWrapper;
    /** Set once the core has started and frames are being buffered. */
    protected volatile boolean buffering;

    @Override
    public void onErrorInfo(DecodeCore host, CodecError.ErrorInfo errorInfo) {
        handleDecoderError(host, errorInfo);
    }

    MediaCodecVideoDecoder(Context context) {
        super(context);
        streamIndex = 1;
        this.setFrameRate(1);
        // The handler thread is created here so that filter exists before any sendEvent call.
        initMessageThread();
    }

    protected void initMessageThread() {
        String threadName = "Decode-MediaCodec-" + this.hashCode();
        filter = HandlerFactory.getInstance().create(threadName);
        // Uses a weak reference so the handler thread does not keep the decoder alive. Messages
        // that arrive after the decoder has been collected are dropped.
        filter.setListener(new WeakHandlerCallback(new WeakReference<>(this)));
    }

    protected DecodeCore createMediaCodec() {
        DecodeCore core = DecodeCore.create(context, 2);
        if (surfaceWrapper != null) {
            // A texture output is attached only if a wrapper was set before the core is built.
            core.setOutputTexture(surfaceWrapper.surfaceTexture);
        }
        core.setErrorListener(this);
        core.setLooping(autoPlay);
        return core;
    }

    /**
     * 解码器不同，效率不一样 设置不同的配置，保证效率
     */
    private void applyRetryConfig() {
        // Async cores sleep 50 ms in seekRange and 5 ms per failed acquire. Sync cores get zeros,
        // so their retries run back to back.
        if (codec.isAsync()) {
            seekRetryCount = 5;
            playRetryCount = 5;
            waitTimeMs = 50;
        } else {
            seekRetryCount = 0;
            playRetryCount = 0;
            waitTimeMs = 0;
        }
    }

    @Override
    protected int getTimeoutMs(int status, long timestamp) {
        // Despite its name, this returns the loop bound that handleDecodeMessage uses as
        // decoderRetry. Mode 2 gives 20, or 50 when looping or READY. BUSY gives 50 when looping,
        // otherwise 3. IDLE, or any status not named here outside mode 2, keeps 10.
        int retryCount = 10;
        int type = frameRateController.getMode();
        if (type == 2) {
            retryCount = 20;
            if (looping || status == EventInfo.STATE_READY) {
                retryCount = 50;
            }
        } else if (status != EventInfo.STATE_IDLE) {
            if (status == EventInfo.STATE_BUSY) {
                retryCount = looping ? 50 : 3;
            } else if (status == EventInfo.STATE_READY) {
                // 快速seek scrub 重试次数要根据解码进度决定
                PtsSection range = ptsController.findKeyPtsSection(timestamp);
                if (range.isValid()) {
                    // 视频15fps 考虑每帧平均处理时间 需要毫秒
                    retryCount = (int) ((range.getEnd() - range.getStart()) / 1000f * 15);
                    Logger.verboseFormat(TAG, "retryCount: " + retryCount);
                    // 尽量使用到安全次数, 又要限制极端情况
                    retryCount = Math.max(Math.min(50, retryCount), 10);
                } else {
                    retryCount = 50;
                }
            }
        }
        Logger.verboseFormat(TAG, "final retryCount: " + retryCount);
        return retryCount;
    }

    @Override
    public void setDataSource(Uri uri) {
        source = uri;

        this.codec = createMediaCodec();
        // Must follow createMediaCodec, because it reads codec.isAsync().
        applyRetryConfig();

        this.codec.setDataSource(uri);
        // videoInfo has to be set before this method returns, because subclasses size their
        // buffers from it.
        videoInfo = (VideoInfo) this.codec.getMediaInfo();

        ptsController.setVideoEndTime(videoInfo.duration);

        this.start();

        // With no source open, the error is reported and no event is queued.
        if (!codec.isSourceOpen()) {
            notifyError(CodecError.DecoderError.mediaCodecNoVideoTrackInit);
            return;
        } else {
            frameRateController.setBufferedPts(codec.getOutputStrategy());
            // 编码数据的范围
            ptsController.setLimitPtsSection(codec.getInputStrategy());
        }

        // paused = true is what lets seekTo, setStartTime and setMuted through.
        paused = true;
        // When not looping, the core is started on the handler thread by this STATE_IDLE event.
        // event.index later serves as the sleep in milliseconds after each failed acquire.
        if (!looping) {
            EventInfo event = EventInfo.obtain();
            event.status = EventInfo.STATE_IDLE;
            event.timestamp = 0;
            event.count = getTimeoutMs(event.status, 0);
            event.index = seekRetryCount;
            sendEvent(event);
        } else {
            // When looping, the core is started here on the caller's thread instead.
            this.codec.start();
            prepared = true;
            this.buffering = true;
            decodedFrames = 1;
        }
    }

    @Override
    public void reset() {
        Logger.info(TAG, "lifecycle-operation-destroy, self: " + this.hashCode());
        // Wakes any thread waiting on lock before the teardown guard, so even a repeated reset
        // releases waiters.
        synchronized (lock) {
            // 释放消费线程的等待
            ThreadUtils.notifyAllOn(lock);
        }
        // 6 marks the decoder as torn down; waitLastEvent checks for the same value.
        if (decodedFrames == 6) {
            // 避免重复destroy导致等待
            return;
        }
        prepared = false;
        paused = false;
        decodedFrames = 6;
        // Only BUSY, READY and DONE messages are removed. started = true makes any caller in
        // waitLastEvent stop waiting.
        clearPendingEvents();
        started = true;

        if (filter != null) {
            // Waits for the handler's current task before stopping the core, so a decode in
            // progress is not cut off.
            filter.waitTaskFinish();
        }
        if (codec != null) {
            codec.stop();
        }
        stop();
        release();
        frameProvider = null;
    }

    @Override
    public void seekTo(long targetTime) {
        // endOfStream, set by setMuted(true), blocks seeks, and so does an error that clears
        // paused.
        if (endOfStream || !paused) {
            Logger.info(TAG, "decodeVideo return, isSeeking: " + endOfStream
                    + ", mStatus: " + decodedFrames);
            return;
        }

        int retryCount = getTimeoutMs(EventInfo.STATE_BUSY, targetTime);

        // When looping, started = false blocks consumption. waitLastEvent(-1) then polls with no
        // time limit until the handler sets started again, until teardown, or until
        // codec.hasOutput() returns true. index 30 means a 30 ms sleep after each failed acquire.
        if (looping) {
            // 1、禁止消费
            started = false;
            // 2、发送指令
            EventInfo event = EventInfo.obtain();
            event.status = EventInfo.STATE_BUSY;
            event.timestamp = targetTime;
            event.count = retryCount;
            event.index = 30;
            sendEvent(event);
            waitLastEvent(-1);
        } else {
            // 优先处理Seek 所有清除掉
            clearPendingEvents();
            EventInfo event = EventInfo.obtain();
            event.status = EventInfo.STATE_BUSY;
            event.timestamp = targetTime;
            event.index = playRetryCount;
            event.count = retryCount;
            sendEvent(event);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        if (!paused) {
            return;
        }
        Logger.debug(TAG, "hold seek: " + muted);
        if (muted) {
            // While endOfStream is set, seekTo returns early until setMuted(false) is called.
            endOfStream = true;
        } else {
            final long startTime = System.currentTimeMillis();

            // The task runs on the handler thread after all events queued before it.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (rotation == 0) {
                        synchronized (lock) {
                            ThreadUtils.notifyAllOn(lock);
                        }
                    } else {
                        // frameTimeUs is the latest target set by setStartTime; if a newer scrub
                        // changed it, this progress report is skipped.
                        if (frameRateController.getSeekTime() != frameTimeUs) {
                            // 最后的seek 被闭环播放打断，直接放弃，把主动权先交给新指令
                            return;
                        }
                        Logger.warn(TAG, "wait Last Event Finish, cost: "
                                + (System.currentTimeMillis() - startTime) + "ms");
                        notifyProgress(frameRateController.getSeekTime());
                    }
                }
            };

            EventInfo event = EventInfo.obtain();
            event.status = EventInfo.STATE_DONE;
            event.payload = task;
            if (rotation == 0) {
                synchronized (lock) {
                    // The event is sent while lock is held, so the task's synchronized block
                    // cannot enter before this thread reaches waitOn.
                    sendEvent(event);
                    // 不能无限等待 如果解码队列被清空 可能等不到recycle
                    ThreadUtils.waitOn(lock, 1000);
                }
                Logger.warn(TAG, "wait Last Event Finish, cost: "
                        + (System.currentTimeMillis() - startTime) + "ms");
                notifyProgress(frameRateController.getSeekTime());
            } else {
                sendEvent(event);
            }
            endOfStream = false;
        }
    }

    @Override
    public void setStartTime(long startTime) {
        if (!paused) {
            return;
        }
        // Times outside 0..duration are ignored.
        if ((startTime < 0L) || startTime > videoInfo.duration) {
            return;
        }
        // 以防执行到末尾 seek的时间不准确
        long seekTimeUs = Math.min(startTime, videoInfo.duration - 10);
        long targetTimeUs = frameRateController.getSeekTime();
        // Skips targets within one frame interval minus 2 of the current seek time. At 30 fps that
        // is 1000 / 30 = 33, minus 2 = 31. With an unknown frame rate the default gives 28.
        if (Math.abs(seekTimeUs - targetTimeUs) <= getFrameDelay(30) - 2) {
            return;
        }
        Logger.verboseFormat(TAG, "seekTo: " + seekTimeUs);
        // Recorded so the setMuted task can tell whether this is still the latest scrub.
        frameTimeUs = seekTimeUs;

        // Pending events are cleared so only the newest scrub target runs.
        clearPendingEvents();
        int retryCount = getTimeoutMs(EventInfo.STATE_READY, seekTimeUs);
        EventInfo event = EventInfo.obtain();
        event.status = EventInfo.STATE_READY;
        event.timestamp = seekTimeUs;
        event.count = retryCount;
        event.index = seekRetryCount;
        sendEvent(event);
    }

    private int getFrameDelay(int defVal) {
        // 帧间时间间隔
        if (videoInfo != null && videoInfo.frameRate > 0) {
            // Integer result. For example, 1000 / 24 gives 41.
            return (int) (1000 / videoInfo.frameRate);
        }
        return defVal;
    }

    protected void sendEvent(EventInfo event) {
        Message msg = Message.obtain();
        msg.obj = event;
        // what mirrors status, so clearPendingEvents can remove messages by status.
        msg.what = event.status;
        filter.sendMessage(msg);
    }

    protected void clearPendingEvents() {
        filter.removeMessages(EventInfo.STATE_BUSY);
        filter.removeMessages(EventInfo.STATE_READY);
        filter.removeMessages(EventInfo.STATE_DONE);
    }

    protected void handleDecodeMessage(Message msg) {
        Logger.verboseFormat(TAG, "handleDecodeMessage receive message, what: " + msg.what);
        // When the core has finished, no decode is attempted. postEvent is sent only if the core
        // never reached prepared.
        if (codec.isFinished()) {
            Logger.warn(TAG, "handleDecodeMessage flagDecodeExit true decode exit!!!");
            if (!prepared) {
                postEvent(TAG, 1, 0);
            }
            return;
        }

        // started = false marks an event as running, which waitLastEvent polls for.
        started = false;
        // In debug builds, a STATE_CLOSED message reports an extractor init error and disables
        // further operations.
        if (Check.isDebug() && msg.what == EventInfo.STATE_CLOSED) {
            paused = false;
            started = true;
            notifyError(CodecError.DecoderError.mediaCodecExtractorInitFail);
            return;
        }

        EventInfo event = (EventInfo) msg.obj;
        if (event == null) {
            started = true;
            return;
        } else if (event.status == EventInfo.STATE_IDLE) {
            Logger.warn(TAG, "event, decoder init");
            if (codec != null) {
                codec.start();
                prepared = true;
                buffering = true;
                decodedFrames = 1;
            }
        }
        if (!prepared) {
            started = true;
            return;
        }

        long startTime = System.currentTimeMillis();
        // DONE carries a task from setMuted, which runs here in queue order.
        if (event.status == EventInfo.STATE_DONE) {
            if (event.payload instanceof Runnable) {
                ((Runnable) event.payload).run();
            }
            return;
        }

        int decodeStatus = event.status;
        int decoderRetry = event.count;

        long targetTime = event.timestamp;
        // Snapping to a real pts lets the target be compared exactly with a decoded frame
        // timestamp.
        long preciseTime = ptsController.snapToNearestPts(targetTime);
        int executeRetry = event.index;
        // When the readable frame already has this pts, decoding is skipped and that frame is sent
        // again.
        boolean equalTime = getCurrentTimeUs() == preciseTime;
        OutputBuffer holder = null;
        boolean preEventDone = (decodeStatus == EventInfo.STATE_IDLE
                || decodeStatus == EventInfo.STATE_BUSY
                || decodeStatus == EventInfo.STATE_READY) && !equalTime;
        if (preEventDone) {
            Logger.verbose(TAG, "decode event, time: " + targetTime);
            frameRateController.seekTo(targetTime);
            frameRateController.decide(preciseTime);
            int count = 0;
            // The loop also stops when an error clears paused.
            while (count < decoderRetry && paused) {
                int type = frameRateController.decide(preciseTime);
                if (type == DecodeStrategy.State.SEEK) {
                    long nextSeekTime = frameRateController.getCurrentPts();
                    Logger.verboseFormat(TAG, "decode strategy seek, precisePts: " + preciseTime
                            + ", keyPts: " + nextSeekTime
                            + " left: " + codec.getOutputStrategy().getStart()
                            + "  right: " + codec.getOutputStrategy().getEnd());
                    // After a core seek, decide is called again, so the wait or acquire step can
                    // run in the same pass.
                    codec.seekTo(nextSeekTime + 5);
                    type = frameRateController.decide(preciseTime);
                }
                if (type == DecodeStrategy.State.WAIT) {
                    Logger.verboseFormat(TAG, "decode strategy wait, targetTime: " + targetTime
                            + " left: " + codec.getOutputStrategy().getStart()
                            + "  right: " + codec.getOutputStrategy().getEnd());
                    // Lets the core decode forward from the target minus the post-roll, waiting up
                    // to waitTimeMs.
                    codec.seekRange(preciseTime - frameRateController.getPostRoll(), waitTimeMs);
                    type = frameRateController.decide(preciseTime);
                }
                if (type == DecodeStrategy.State.IDLE) {
                    Logger.verboseFormat(TAG, "decode strategy idle, targetTime: " + targetTime
                            + " left: " + codec.getOutputStrategy().getStart()
                            + "  right: " + codec.getOutputStrategy().getEnd());
                    int len = frameRateController.getPostRoll();
                    // Looks for a frame within post-roll of the target, with one immediate second
                    // try.
                    holder = codec.acquireFrame(preciseTime, len);
                    // 没有取到时重试一次
                    if (holder == null) {
                        holder = codec.acquireFrame(preciseTime, len);
                    }
                    if (holder != null) {
                        Logger.verbose(TAG, "decode find ! targetTime: " + targetTime
                                + ", precisePts: " + preciseTime + ", retry count: " + count);
                        break;
                    } else {
                        Logger.verbose(TAG, "decode not find , retry count: " + count);
                        // 没有找到正确的frame时，flush一下, 之后再重新读取相应的pts的buffer
                        codec.flushFrames();
                        ThreadUtils.sleepQuietly(executeRetry);
                    }
                }
                count++;
            }
            if (count >= decoderRetry) {
                Logger.verbose(TAG, "not find buffer, precise pts: " + preciseTime);
            }
        }
        // Every non-IDLE event reports exactly one result: a new frame, the unchanged frame, or
        // null.
        if (decodeStatus != EventInfo.STATE_IDLE) {
            if (holder != null) {
                Logger.verboseFormat(TAG, "mc decode one frame cost :"
                        + (System.currentTimeMillis() - startTime) + " pts: " + holder.getPts());
                handleOutputBuffer(holder, true);
            } else if (equalTime) {
                // 兼容性处理，当上一次解码帧和本次解码帧时间一样，直接返回
                Logger.verbose(TAG, "decode exist, no need decode!, targetTime: " + targetTime);
                notifyFrame(readFrame());
            } else {
                long time = getCurrentTimeUs();
                // -100 means nothing is readable, so the controller is not moved.
                if (time != -100) {
                    frameRateController.seekTo(time);
                }
                Logger.verbose(TAG, "decode finally not find buffer!, targetTime: " + targetTime);
                notifyFrame((VideoFrame) null);
            }
        }

        // For IDLE, the frame is stored without notifying listeners, and the next step is
        // triggered.
        if (decodeStatus == EventInfo.STATE_IDLE) {
            if (holder != null) {
                handleOutputBuffer(holder, false);
            }
            // 当前事件执行完成 触发下一步操作
            handleEvent(TAG, 1, 0L);
        } else if (decodeStatus == EventInfo.STATE_READY) {
            // READY reports only when a frame was produced or was already shown.
            if (holder != null || equalTime) {
                handleEvent(TAG, 7, frameRateController.getSeekTime());
            }
        } else {
            decodedFrames = 8;
        }
        // Releases callers blocked in waitLastEvent.
        started = true;
    }

    /**
     * The implementation receives ownership of holder and must release it. isNeedTransfer says
     * whether listeners should get the frame.
     */
    protected abstract void handleOutputBuffer(OutputBuffer holder, boolean isNeedTransfer);

    /**
     * Polls in 1 ms sleeps. timeout counts loop iterations, and a value of 0 or less means no
     * limit. The wait stops on started, on teardown (6), or when codec.hasOutput() returns true.
     */
    protected void waitLastEvent(int timeout) {
        if (started) {
            return;
        }
        long startTime = 0;
        boolean waiting = !started;
        while (waiting) {
            if (decodedFrames == 6) {
                Logger.verboseFormat(TAG, "wait decodeEnd Destroyed");
                break;
            }
            if (codec.hasOutput()) {
                Logger.verboseFormat(TAG, " Decode EOS");
                // 相当于codec退出，下一次事件也无法执行，直接跳出
                break;
            }
            waiting = !started;
            ThreadUtils.sleepQuietly(1);
            startTime++;
            if (timeout > 0 && startTime >= timeout) {
                waiting = false;
            }
        }
        Logger.warn(TAG, "wait Last Event Finish sync, cost: " + startTime + "ms");
    }

    @Override
    public boolean needsReload() {
        return codec != null && codec.isOutputReady();
    }

    @Override
    public boolean isPrepared() {
        return (codec != null) && codec.isReady() && prepared;
    }

    @Override
    public boolean isSeekable() {
        return paused;
    }

    public void handleDecoderError(DecodeCore core, CodecError.ErrorInfo errorCode) {
        // 解码错误 不允许再操作
        paused = false;
        notifyError(errorCode);
    }

    public static VideoDecoder create(Context context, int strategy) {
        // Strategy 6 always gets SurfaceDecoder. Otherwise SDK LOLLIPOP or later gets
        // ImageVideoDecoder, and older versions fall back to SurfaceDecoder.
        if (strategy == 6) {
            return new SurfaceDecoder(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new ImageVideoDecoder(context);
        }
        return new SurfaceDecoder(context);
    }

    private static final class WeakHandlerCallback implements HandlerQueue.MessageListener {
        WeakReference<MediaCodecVideoDecoder> decoderRef;

        public WeakHandlerCallback(WeakReference<MediaCodecVideoDecoder> ref) {
            decoderRef = ref;
        }

        @Override
        public void onMessage(Message msg) {
            // A null message, or a decoder that has already been collected, is dropped silently.
            if (msg == null) {
                return;
            }
            MediaCodecVideoDecoder decoder = decoderRef.get();
            if (decoder != null) {
                decoder.handleDecodeMessage(msg);
            }
        }
    }

}
