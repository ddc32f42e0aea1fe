/*
 * Base for decoders that fetch frames at a list of timestamps rather than playing sequentially.
 * Subclasses supply setDataSource, prepare, decodeFrames and getFrame. The base keeps the
 * VideoInfo, the sorted timeline built by setFrameTimes, evenly spaced times from
 * computeFrameTimes, and the control flags. start, stop and release forward to the
 * ObservableHolder's observable. Errors reach the SequenceErrorCallback either directly through
 * dispatchError or on the main thread through postError.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.DataListener;
import com.cydelor.codecsdk.base.observer.ObservableHolder;
import com.cydelor.codecsdk.base.observer.StatusObserver;
import com.cydelor.codecsdk.base.marker.CodecMarker;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The multiple frame decoder: decode the specific frame from input {@link Uri}.
 * <p/>
 * 使用场景：
 * 跟随时间线取帧，用来生成连续帧序列
 *
 * FrameTimelineDecoder： 时间轴取帧
 *
 */
public abstract class FrameTimelineDecoder extends ObservableHolder implements CodecMarker {

    /**
     * Application context taken in the constructor.
     */
    protected Context context;

    /**
     * Main-looper handler that postError uses to deliver errors.
     */
    protected Handler mainHandler;

    protected VideoInfo videoInfo = new VideoInfo();

    /*计算过后的每帧时间戳*/
    protected long[] frameTimes = null;

    /*排序后的时间列表*/
    protected final List<Long> timeline = new ArrayList<>();

    /*原始的时间列表*/
    protected final List<Long> rawTimes = new ArrayList<>();

    /**
     * Flags read across threads, hence volatile; in this base, only cancel sets one of them.
     */
    protected volatile boolean paused, cancelled, stopped;

    protected volatile boolean prepared = false;

    protected boolean looping = false;

    protected volatile boolean ready = false;

    /**
     * Taken from the constructor argument, replacing the default of 3.
     */
    protected int queueSize = 3;

    protected VideoPtsInfo ptsInfo = new VideoPtsInfo();

    protected int speed = 1;

    public FrameTimelineDecoder(Context ctx, int queueSize) {
        context = ctx.getApplicationContext();
        this.queueSize = queueSize;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * No-op in this base.
     */
    public void setFrameSkip(int frameSkip) {
    }

    /**
     * 解码 时间序列 帧
     * @param timestampsUs
     */
    public abstract void decodeFrames(long[] timestampsUs);

    public abstract VideoFrame getFrame(long usTime);

    /**
     * compute frame times when normal decode
     * 通常解码方式计算时间序列
     *
     * @return frame times
     */
    protected long[] computeFrameTimes() {
        // Example: frameRate 25 and duration 1000 give a step of 40, a stepNum of 25, and 26
        // entries 0, 40, …, 960 followed by 1000. The last slot always holds duration itself. A
        // frameRate of 0 makes the step infinite, so the result is the single value duration.
        float timeStep = 1000f / videoInfo.frameRate;
        long[] requestTimes;
        int stepNum = (int) (videoInfo.duration / timeStep);
        requestTimes = new long[stepNum + 1];
        for (int i = 0; i < stepNum; i++) {
            requestTimes[i] = (long) (i * timeStep);
        }
        requestTimes[requestTimes.length - 1] = videoInfo.duration;
        return requestTimes;
    }

    /**
     * Both lists are cleared and refilled, sorted ascending with duplicates kept, so rawTimes and
     * timeline end up equal.
     */
    protected void setFrameTimes(long[] metaTimes) {
        rawTimes.clear();
        timeline.clear();
        for (long time : metaTimes) {
            rawTimes.add(time);
        }
        Collections.sort(rawTimes);
        timeline.addAll(rawTimes);
    }

    /**
     * Only raises the flag; it is up to subclasses to check it.
     */
    public void cancel() {
        cancelled = true;
    }

    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        this.ptsInfo = ptsInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /*是否需要循环*/
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }


    @Override
    public void registerObserver(StatusObserver statusObserver) {
        // After release the observable is null, so observers registered later are ignored.
        if(observable !=null && statusObserver != null)
            observable.addObserver(statusObserver);
    }

    @Override
    public void release() {
        // Observers are dropped and the observable is nulled, so later start and stop calls notify
        // nobody.
        if (null != observable) {
            observable.deleteObservers();
        }
        observable = null;
    }

    @Override
    public void start() {
        if (null != observable) {
            observable.notifyStart();
        }
    }

    @Override
    public void stop() {
        if (null != observable)
            observable.notifyStop();
    }


    /**
     * pause and resume are no-ops in this base.
     */
    public void pause() {
    }

    public void resume() {
    }

    public abstract void prepare();

    /**
     * Sets he data source as a content Uri.
     *
     * @param uri the Content URI of the data you want to pick media from
     */
    public abstract void setDataSource(Uri uri);

    protected StateCallback listener;

    protected SequenceErrorCallback errorCallback;

    /**
     * Same as release.
     */
    public void shutdown() {
        release();
    }

    public void setListener(StateCallback listener) {
        this.listener = listener;
    }

    public void setErrorCallback(SequenceErrorCallback listener) {
        this.errorCallback = listener;
    }

    /**
     * Posts to the main thread, so errorCallback runs there; dispatchError calls it on the current
     * thread.
     */
    protected void postError(CodecError.ErrorInfo errorInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchError(errorInfo);
            }
        });
    }

    protected void dispatchError(CodecError.ErrorInfo errorInfo) {
        if (errorCallback != null) {
            errorCallback.onError(FrameTimelineDecoder.this, errorInfo);
        }
    }


    /**
     * No-op in this base; the runnable is not run.
     */
    public void post(Runnable runnable) {

    }

    /**
     * Listener for decode errors.
     */
    public interface SequenceErrorCallback {
        /**
         * Receives the decoder that failed and the error details.
         */
        void onError(FrameTimelineDecoder decoder, CodecError.ErrorInfo errorInfo);
    }

    public interface StateCallback extends DataListener<FrameTimelineDecoder> {
    }
}
