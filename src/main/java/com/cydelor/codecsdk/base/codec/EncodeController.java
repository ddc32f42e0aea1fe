/*
 * Runs one encoding job: start copies the parameters, builds the video encoder, audio encoder and
 * muxer through CodecFactory, and wires each encoder's packets into the shared onPacket. Callers
 * push frames through writeFrame, which passes them by type to the matching encoder. Packets
 * coming back are written to the muxer, and progress is reported. Once both streams have reached
 * end of stream, the muxer is stopped and the listener is told the job finished. The released,
 * errorOccurred and cancelled flags together gate both writeFrame and onPacket. Any component
 * error sets errorOccurred and goes to both the error callback and the listener.
 */
package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.bean.MediaFrame;
import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.ErrorListener;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.base.param.EncodeParam;
import com.cydelor.common.utils.Logger;

/**
 * Controller to encode the video: it manages the both audio encoder, video encoder and muxer.
 * To add data to the controller muxer, you need to write video frame and audio frame using the {@link #writeFrame(MediaFrame)}.
 * The controller will process the audio and video frame and add it into the muxer.
 * To handle the state of the encode, use {@link EncodeListener} to handle it.
 */
public abstract class EncodeController {
    /**
     * Tag used for every Logger call in this class.
     */
    private static final String LOG_TAG = "IEncodeController";

    /**
     * controller mode operation
     */
    protected volatile int mode;

    /**
     * Application context, handed to CodecFactory when the encoders and muxer are created.
     */
    protected final Context context;

    /**
     * Bound to the main looper; the notify methods here do not use it and run on the caller's
     * thread.
     */
    protected final Handler mainHandler;

    /**
     * The copy start made from the caller's parameters; initVideoEncoder, initAudioEncoder and
     * initMuxer all read this copy.
     */
    protected EncodeParam encodeParam;

    protected VideoEncoder videoEncoder;

    protected BaseEncoder audioEncoder;

    protected Muxer muxer;

    protected EncodeListener listener;

    protected EncodeErrorCallback errorCallback;
    /**
     * Marker controller has cancelled.
     */
    protected volatile boolean cancelled;

    /**
     * Set in start from encodeParam.video.isValid().
     */
    private boolean videoEnabled;

    /**
     * Set in start from encodeParam.audio.isValid().
     */
    private boolean audioEnabled;
    /**
     * Marker video packet has end of stream.
     */
    private boolean videoEof;
    /**
     * Marker audio packet has end of stream.
     */
    private boolean audioEof;

    /**
     * Set by the error callback of the video encoder, audio encoder or muxer; once true,
     * writeFrame returns false and onPacket drops packets.
     */
    private volatile boolean errorOccurred;

    /**
     * Value of the latest non-EOF video packet's pts divided by 1000, e.g. 2,500,000 becomes 2500.
     */
    private long videoPts = 0;

    private long audioPts = 0;

    /**
     * Set by stopMuxer and by release; once set, shouldStop is true.
     */
    private volatile boolean released = false;

    //写packet的锁
    private final byte[] writeLock = new byte[1];

    /**
     * Wall-clock milliseconds recorded at the end of start.
     */
    private long startTime = -1;

    private long lastTime = -1;

    /**
     * Only the application context is kept, so the controller does not hold the Context it was
     * built with.
     */
    public EncodeController(Context ctx) {
        this.context = ctx.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @return controller operation mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Only the video encoder is paused; the audio encoder keeps running.
     */
    public void pause() {
        if (videoEncoder != null) {
            videoEncoder.pause();
        }
    }

    public void resume() {
        if (videoEncoder != null) {
            videoEncoder.resume();
        }
    }

    public EncodeParam getEncodeParam() {
        return encodeParam;
    }

    /**
     * Sum of the latest video and audio values, e.g. 2000 + 1980 gives 3980; this is the same sum
     * sent to notifyProgress.
     */
    public long getCurrentPts() {
        return videoPts + audioPts;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /**
     * onStart fires before validation, so with neither stream valid the listener sees onStart and
     * then an invalidParam error, and nothing is built. Encoders are created and configured before
     * initMuxer because the muxer takes their TrackInfo.
     */
    public void start(EncodeParam param) {
        this.encodeParam = param.copy();

        notifyStart();

        videoEnabled = encodeParam.video.isValid();
        audioEnabled = encodeParam.audio.isValid();
        if (!videoEnabled && !audioEnabled) {
            notifyError(CodecError.GeneralError.invalidParam);
            return;
        }

        if (videoEnabled) {
            initVideoEncoder();
        }

        if (audioEnabled) {
            initAudioEncoder();
        }
        initMuxer();

        startTime = System.currentTimeMillis();
    }

    private void initVideoEncoder() {
        // mode selects which video encoder implementation the factory returns.
        videoEncoder = CodecFactory.createVideoEncoder(context, mode);
        videoEncoder.setPacketCallback(new VideoEncoder.PacketCallback() {
            @Override
            public void onPacket(VideoEncoder videoEncoder, Packet packet) {
                // Video packets go through the same onPacket as audio packets, so the EOF
                // bookkeeping and muxer writes share one path.
                EncodeController.this.onPacket(packet);
            }
        });
        videoEncoder.setErrorCallback(new VideoEncoder.ErrorCallback() {
            @Override
            public void onErrorInfo(VideoEncoder videoEncoder, CodecError.ErrorInfo errorInfo) {
                // The flag is set before notifying so that shouldStop is already true while the
                // error listeners run.
                errorOccurred = true;
                notifyError(errorInfo);
            }
        });
        // Configured after the callbacks are attached, so errors raised during configure reach
        // notifyError.
        videoEncoder.configure(encodeParam);
    }

    private void initAudioEncoder() {
        audioEncoder = CodecFactory.createAudioEncoder(context, 2);
        audioEncoder.setPacketListener(new BaseEncoder.PacketListener() {
            @Override
            public void onPacket(BaseEncoder baseEncoder, Packet packet) {
                // Audio packets join the shared onPacket path.
                EncodeController.this.onPacket(packet);
            }
        });
        audioEncoder.setErrorListener(new BaseEncoder.ErrorListener() {
            @Override
            public void onErrorInfo(BaseEncoder baseEncoder, CodecError.ErrorInfo errorInfo) {
                errorOccurred = true;
                notifyError(errorInfo);
            }
        });
        // As with video, configure runs after the listeners are set.
        audioEncoder.configure(encodeParam);
    }

    private void initMuxer() {
        muxer = CodecFactory.createMediaMuxer(context, mode);
        muxer.setErrorCallback(new Muxer.MuxerErrorCallback() {
            @Override
            public void onErrorInfo(Muxer muxer, CodecError.ErrorInfo errorInfo) {
                errorOccurred = true;
                notifyError(errorInfo);
            }
        });
        //如果文件不存在则创建
        if (!FileUtil.isExistingFile(encodeParam.savePath)) {
            // The output file is created when missing, before the muxer is pointed at it.
            FileUtil.createFile(encodeParam.savePath);
        }
        // The output path is set before any addTrack or start, the order the Muxer base expects.
        muxer.setOutputPath(Uri.parse(encodeParam.savePath));
        // An error from either encoder's configure or from setOutputPath ends setup here. Both
        // streams are marked EOF, and no track is added and start is not called.
        if (errorOccurred) {
            audioEof = videoEof = true;
            return;
        }

        // Track info is only requested for streams whose parameters are valid, which are exactly
        // the encoders start created.
        TrackInfo audioTrack = encodeParam.audio.isValid() ?
                audioEncoder.getTrackInfo() : null;
        TrackInfo videoTrack = encodeParam.video.isValid() ?
                videoEncoder.getTrackInfo() : null;

        if (videoTrack != null) {
            muxer.addTrack(videoTrack);
        } else {
            // A stream without a track is marked EOF now, so the finish check in onPacket only
            // waits on the streams that exist.
            videoEof = true;
        }

        if (audioTrack != null) {
            muxer.addTrack(audioTrack);
        } else {
            audioEof = true;
        }

        // 如果视频和音频轨道都无效，说明都没有创建成功
        if (videoTrack == null && audioTrack == null) {
            Logger.error(LOG_TAG, "no valid trackInfos! muxer start error!");
        } else {
            // Started only after every available track was added.
            muxer.start();
        }
    }

    /**
     * write a {@link MediaFrame} to the encoder, different type to different process method.
     *
     * @param frame
     */
    public boolean writeFrame(MediaFrame frame) {
        // After a cancel, an error or release, frames are refused with false. Type 2 goes to video
        // and type 1 to audio; any other type, or a type whose encoder was not created, returns
        // false.
        if (shouldStop()) {
            return false;
        }

        if (frame.getType() == 2) {
            VideoFrame videoFrame = (VideoFrame) frame;
            return writeVideoSample(videoFrame);
        }

        if (frame.getType() == 1) {
            AudioFrame audioFrame = (AudioFrame) frame;
            return writeAudioSample(audioFrame);
        }
        return false;
    }

    private boolean writeVideoSample(VideoFrame frame) {
        if (videoEncoder != null) {
            return videoEncoder.encodeFrame(frame);
        }
        return false;
    }

    private boolean writeAudioSample(AudioFrame frame) {
        if (audioEncoder != null) {
            return audioEncoder.encodeFrame(frame);
        }
        return false;
    }


    /**
     * Called from the encoder callbacks. Null packets and packets arriving after stop are ignored.
     * An EOF packet only flags its stream; any other packet updates its stream's value, is written
     * to the muxer, and reports progress. The finish check runs after either branch, so the second
     * stream's EOF stops the muxer. Because stopping sets released, later packets are dropped.
     */
    private void onPacket(Packet packet) {
        if (packet == null) {
            return;
        }

        if (shouldStop()) {
            return;
        }

        if (packet.isEof()) {
            if (packet.getType() == 2) {
                videoEof = true;
            }
            if (packet.getType() == 1) {
                audioEof = true;
            }
        } else {
            if (packet.getType() == 2) {
                videoPts = packet.getPts() / 1000;
                Logger.verbose(LOG_TAG, "mVideoPacketTime: " + videoPts);
            }
            if (packet.getType() == 1) {
                audioPts = packet.getPts() / 1000;
                Logger.verbose(LOG_TAG, "mAudioPacketTime: " + audioPts);
            }

            writePacketToMuxer(packet);

            // notifyProgress raises a sum of 0 to 1.
            notifyProgress(videoPts + audioPts);
        }

        // Streams that had no track were already marked EOF in initMuxer, so a single-stream job
        // finishes on its own EOF.
        if (videoEof && audioEof) {
            stopMuxer();
            notifyFinished();
        }
    }

    /**
     * write encode data to muxer.
     *
     * @param packet
     */
    private void writePacketToMuxer(Packet packet) {
        // In this mode, muxer writes are serialized on writeLock, so packets from the video and
        // audio callbacks never enter writePacket at the same time. The other branch writes
        // without the lock and logs how long each write took.
        if (mode == CodecFactory.DECODER_FF) {
            synchronized (writeLock) {
                muxer.writePacket(packet);
            }
        } else {
            long time1 = System.currentTimeMillis();
            muxer.writePacket(packet);
            long time2 = System.currentTimeMillis();
            Logger.verbose(LOG_TAG, "writeSampleData cost: " + packet.getType() + " " + (time2 - time1));
        }
    }

    /**
     * Setting released makes shouldStop true and turns cancel into a no-op from then on.
     */
    private void stopMuxer() {
        muxer.stop();
        // if the muxer stopped, the controller is released!
        released = true;
    }

    private boolean shouldStop() {
        return released || errorOccurred || cancelled;
    }

    public void flushVideo() {
        if (videoEncoder != null) {
            videoEncoder.flush();
        }
    }

    public void flushAudio() {
        if (audioEncoder != null) {
            audioEncoder.flush();
        }
    }

    /**
     * Does nothing once the job has ended, errored or been cancelled. Otherwise it only raises the
     * flag and notifies; encoders and muxer stay alive until release is called.
     */
    public void cancel() {
        if (cancelled || released || errorOccurred) {
            return;
        }

        cancelled = true;
        notifyCancelled();
    }

    /**
     * release controller.
     */
    public void release() {
        // released is set first so callbacks still in flight stop writing. Each component is shut
        // down, its callbacks are cleared, and then the reference is nulled, so a second call
        // skips everything.
        released = true;

        if (videoEncoder != null) {
            videoEncoder.close();
            videoEncoder.setErrorCallback(null);
            videoEncoder.setPacketCallback(null);
            videoEncoder = null;
        }
        Logger.debug(LOG_TAG, "addFrame: release ok2: " + hashCode());
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.setErrorListener(null);
            audioEncoder.setPacketListener(null);
            audioEncoder = null;
        }
        Logger.debug(LOG_TAG, "addFrame: release ok1: " + hashCode());
        if (muxer != null) {
            muxer.release();
            muxer.setErrorCallback(null);
            muxer = null;
        }
        Logger.debug(LOG_TAG, "addFrame: release ok: " + hashCode());
    }

    /**
     * set {@link EncodeListener} to callback state event.
     *
     * @param listener listener when encode has state change.
     */
    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    /**
     * set {@link EncodeErrorCallback} to callback encode errors.
     *
     * @param errorCallback the error callback, mainly when configure or encode a frame failed to notify.
     */
    public void setErrorCallback(EncodeErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Runs synchronously on the caller's thread, here inside start.
     */
    protected void notifyStart() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    /**
     * Values below 1, such as 0, are reported as 1.
     */
    protected void notifyProgress(long ptsUs) {
        ptsUs = Math.max(1, ptsUs);
        if (listener != null) {
            listener.onProgress(this, ptsUs);
        }
    }

    protected void notifyCancelled() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    protected void notifyFinished() {
        if (listener != null) {
            listener.onFinish(this);
        }
    }

    /**
     * The error callback is called first, then the listener, both on the thread that hit the
     * error.
     */
    protected void notifyError(CodecError.ErrorInfo error) {
        if (errorCallback != null) {
            errorCallback.onErrorInfo(EncodeController.this, error);
        }
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /**
     * Every callback is invoked synchronously on whichever thread triggered the event.
     */
    public interface EncodeListener {

        void onError(EncodeController controller, CodecError.ErrorInfo error);

        void onFinish(EncodeController controller);

        void onCancel(EncodeController controller);

        void onStart(EncodeController controller);

        void onProgress(EncodeController controller, long currentMs);
    }

    /**
     * Marker type that fixes the ErrorListener source type to EncodeController.
     */
    public interface EncodeErrorCallback extends ErrorListener<EncodeController> {

    }
}
