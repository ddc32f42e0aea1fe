package com.cydelor.codecsdk.base.codec;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.ErrorListener;

/**
 * the muxer provides a interface to add the encoded video & audio frame to the output.
 * user need to add tracks to the muxer and call start to make ready.
 * with this two steps, the muxer is ready to add {@link Packet}.
 * <p>
 * {@link Muxer} 是一个混合器接口，用来添加编码好的video & audio [Packet]
 * 到当前混合器，设置输出路径是必须的，类似于MediaMuxer，添加轨道和开始是使其生效，注意：顺序必须是这样的。
 * <p>
 */
public abstract class Muxer {

    /**
     * The index of the video Track added to this muxer.
     *
     * @see #addVideoTrack(TrackInfo)
     */
    protected int videoTrackIndex = -1;

    /**
     * The index of the audio Track added to this muxer.
     *
     * @see #addAudioTrack(TrackInfo)
     */
    protected int audioTrackIndex = -1;

    /**
     * The stopped flag to mark released.
     */
    protected volatile boolean stopped;

    protected Context context;

    public Muxer(Context context) {
        // Only the application context is kept, so a muxer does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Adds the track to the muxer, before start.
     * <p>
     * addTrack to the media muxer, you can add video or audio here, add the media trackInfo we need
     * call the internal abstract methods to add our trackInfos.
     *
     * @param trackInfo
     */
    public final void addTrack(TrackInfo trackInfo) {
        // Type 2 is video and type 1 is audio. Any other type is silently ignored. Adding a second
        // track of the same type throws only if the subclass has set that track's index.
        if (trackInfo.type == 2) {
            if (videoTrackIndex != -1) {
                throw new IllegalStateException("videoTrack is exist!");
            }
            addVideoTrack(trackInfo);
        } else if (trackInfo.type == 1) {
            if (audioTrackIndex != -1) {
                throw new IllegalStateException("audioTrack is exist!");
            }
            addAudioTrack(trackInfo);
        }
    }

    /**
     * get the track index of the given type: 1 for audio, 2 for video
     *
     * @param type
     * @return
     */
    protected int getTrackIndex(int type) {
        // -1 means no track of that type exists. An unknown type also gives -1, which isValidTrack
        // reports as invalid.
        return type == 1 ? audioTrackIndex :
                (type == 2 ? videoTrackIndex : -1);
    }

    protected boolean isValidTrack(int trackIndex) {
        return trackIndex != -1;
    }

    private MuxerErrorCallback errorCallback;

    /**
     * set {@link MuxerErrorCallback} to callback the muxer's state.
     *
     * @param errorCallback the error callback listener,
     *                      mainly when add a track failed, or write a packet failed.
     */
    public void setErrorCallback(MuxerErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    protected void notifyError(CodecError.ErrorInfo errorInfo) {
        // Errors are not reported once the muxer is stopped, so a failure during teardown does not
        // reach the controller.
        if (errorCallback != null && !stopped) {
            errorCallback.onErrorInfo(this, errorInfo);
        }
    }

    /**
     * Starts to mux
     */
    public abstract void start();

    /**
     * Sets the output path.
     *
     * @param outputUri The full path of output file.
     */
    public abstract void setOutputPath(Uri outputUri);

    /**
     * Writes a video or audio frame of encoded output
     *
     * @param outputPacket
     */
    public abstract void writePacket(Packet outputPacket);

    /**
     * Stops the muxer.
     */
    public abstract void stop();

    /**
     * A subclass must set videoTrackIndex here, or addTrack will not detect a duplicate video
     * track.
     */
    protected abstract void addVideoTrack(TrackInfo videoTrat);

    /**
     * A subclass must set audioTrackIndex here, or addTrack will not detect a duplicate audio
     * track.
     */
    protected abstract void addAudioTrack(TrackInfo auidoTrack);

    public abstract void release();

    /**
     * The listener monitors the video muxer event, when an operation error to call.
     * This call flow is {@link #addTrack(TrackInfo)} -> {@link #start()} -> {@link #writePacket(Packet)} -> {@link #stop()} -> {@link #release()} in order to call.
     */
    public interface MuxerErrorCallback extends ErrorListener<Muxer> {
    }
}
