/*
 * Writes packets into an output file through a native muxer. setOutputPath builds and prepares the
 * muxer, and each add-track method stores the stream index the muxer returns. start begins muxing,
 * and writePacket sends each packet to the track that matches its type. A failed track add sets
 * the inherited stopped flag, after which start and writePacket return without doing any work;
 * stop and release destroy the native muxer.
 */
package com.cydelor.codecsdk.ffmpeg.mux;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.common.utils.Logger;

public final class FfmpegMuxer extends Muxer {
    private NativeMuxerHandle muxerHandle;

    public FfmpegMuxer(Context context) {
        super(context);
    }


    /**
     * Each call destroys any previous native muxer and makes a new one. A failed prepare is
     * reported, but the handle is kept.
     */
    @Override
    public void setOutputPath(Uri outputPath) {
        String outPath = FileUtil.getPathFromUri(context, outputPath);

        if (muxerHandle != null) {
            muxerHandle.destroy();
        }
        muxerHandle = new NativeMuxerHandle(context);
        boolean result = muxerHandle.prepare(outPath);
        if(!result) {
            notifyError(CodecError.MuxerError.ffmpegMuxPrepareFail);
        }
    }

    @Override
    protected void addVideoTrack(TrackInfo videoInfo) {
        if (muxerHandle != null) {
            // addStream returns -1 when the native muxer is missing; isValidTrack, from the base
            // class, decides which indexes count as valid.
            videoTrackIndex = muxerHandle.addStream(videoInfo);
            if (!isValidTrack(videoTrackIndex)) {
                notifyError(CodecError.MuxerError.ffmpegAddTrackFail);
                stopped = true;
            }
        }
    }

    @Override
    protected void addAudioTrack(TrackInfo audioInfo) {
        if (muxerHandle != null) {
            audioTrackIndex = muxerHandle.addStream(audioInfo);
            if (!isValidTrack(audioTrackIndex)) {
                notifyError(CodecError.MuxerError.ffmpegAddTrackFail);
                stopped = true;
            }
        }
    }

    @Override
    public void start() {
        // A failed addVideoTrack or addAudioTrack, or an earlier stop, makes start a no-op.
        if (stopped) {
            return;
        }
        
        if (muxerHandle != null) {
            boolean result = muxerHandle.start();
            if(!result) {
                notifyError(CodecError.MuxerError.ffmpegMuxStartFail);
            }
        }
    }

    @Override
    public void writePacket(Packet packet) {
        if (stopped) {
            return;
        }
        
        if (muxerHandle != null) {
            // A packet whose type maps to no valid track is logged and skipped, and no error is
            // reported.
            int trackIndex = getTrackIndex(packet.getType());
            if(!isValidTrack(trackIndex)) {
                Logger.d("VideoMuxerFF2", "track is inValid!");
                return;
            }
            boolean result = muxerHandle.writePacket(trackIndex, packet);
            if(!result) {
                notifyError(CodecError.MuxerError.ffmpegMuxWriteFail);
            }
        }
    }

    @Override
    public void stop() {
        // Setting stopped first makes later start and writePacket calls return at once. The handle
        // object is kept, but its native muxer is freed.
        stopped = true;
        if (muxerHandle != null) {
            muxerHandle.destroy();
        }
    }

    @Override
    public void release() {
        stop();
    }
}
