/*
 * Writes encoded video packets and AAC audio packets into an MPEG-4 file through Android's
 * MediaMuxer. Calls must come in this order: setOutputPath creates the muxer, tracks are added,
 * then start, writePacket, and finally stop or release. The track indices and the stopped flag
 * live in the Muxer base class. The started flag records whether MediaMuxer.start succeeded. Most
 * failures are reported through notifyError instead of being thrown.
 */
package com.cydelor.codecsdk.mediacodec.muxer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.common.utils.Logger;

public final class Mp4Muxer extends Muxer {

    private MediaMuxer muxer;

    /**
     * Set only after muxer.start returns without throwing, and read by stop, which may run on
     * another thread.
     */
    private volatile boolean started = false;

    public Mp4Muxer(Context context) {
        super(context);
    }


    @Override
    public void setOutputPath(Uri outputUri) {
        try {
            String outPutPath = FileUtil.getPathFromUri(context, outputUri);
            // If resolving the path or building the muxer throws, the muxer field is not assigned
            // and the failure is only reported.
            muxer = new MediaMuxer(outPutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            notifyError(CodecError.MuxerError.mediaMuxerPrepareFail);
        }
    }

    @Override
    protected void addVideoTrack(TrackInfo track) {
        MediaFormat mediaFormat = track.mMediaFormat;
        // The track's MediaFormat is passed through unchanged, and this call is not guarded, so an
        // exception from addTrack reaches the caller.
        videoTrackIndex = muxer.addTrack(mediaFormat);
    }

    @Override
    protected void addAudioTrack(TrackInfo track) {
        try {
            // Rebuilds an AAC-LC format from the track's sample rate, channel count and bitrate,
            // and attaches csd0 as the codec-specific data.
            MediaFormat aacFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, track.sampleRate, track.channels);
            aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, track.bitrate);
            aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            aacFormat.setByteBuffer("csd-0", track.csd0);
            aacFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            audioTrackIndex = muxer.addTrack(aacFormat);
        } catch (Exception e) {
            notifyError(CodecError.MuxerError.mediaMuxerAddTrackFail);
        }
    }

    @Override
    public void start() {
        // Once stop has run, start does nothing, so a stopped muxer cannot be restarted.
        if (stopped) {
            return;
        }
        try {
            muxer.start();
            started = true;
        } catch (Exception e) {
            notifyError(CodecError.MuxerError.mediaMuxerStartFail);
            Logger.error("VideoMuxerMC2", "start error: " + e.toString());
        }
    }

    @Override
    public void writePacket(Packet packet) {
        if (stopped) {
            return;
        }
        try {
            int trackIndex = getTrackIndex(packet.getType());
            // Rejects packets whose track was never added or was reset to -1 by stop.
            if (!isValidTrack(trackIndex)) {
                Logger.warn("VideoMuxerMC2", "track is inValid!");
                return;
            }
            muxer.writeSampleData(trackIndex, packet.getBuffer(), toBufferInfo(packet));
        } catch (Exception e) {
            notifyError(CodecError.MuxerError.mediaMuxerWriteFail);
        }
    }

    @Override
    public void stop() {
        // The flag is set before any teardown so that later start or writePacket calls return at
        // once.
        stopped = true;
        if (null != muxer) {
            try {
                if (started) { //可能出现start之前stop的情况, 避免此类异常.
                    muxer.stop();
                }
            } catch (Exception e) {
                Logger.error("VideoMuxerMC2", "stop error: " + e.toString());
            }
            try {
                // Release has its own try, so it is still attempted when muxer.stop throws.
                muxer.release();
            } catch (Exception e) {
                Logger.error("VideoMuxerMC2", "release error: " + e.toString());
            }
        }
        // Resetting to -1 makes isValidTrack refuse any packet written after stop.
        videoTrackIndex = -1;
        audioTrackIndex = -1;
    }

    @Override
    public void release() {
        stop();
    }

    /**
     * Builds a fresh BufferInfo per packet by copying its pts, size, flags and offset.
     */
    private MediaCodec.BufferInfo toBufferInfo(Packet pkt) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = pkt.getPts();
        info.size = pkt.getSize();
        info.flags = pkt.getFlag();
        info.offset = pkt.getOffset();
        return info;
    }

}
