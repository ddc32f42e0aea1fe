/*
 * Wraps one timeline decoder for a single video, creating it on the first setDataSource and
 * dropping it on release. Every control call forwards to the decoder when one exists and does
 * nothing otherwise. The play rate is kept in a field so that it applies to a decoder created
 * later. Decoder errors go to the optional TaskListener with this wrapper as the source.
 */
package com.cydelor.slideplayersdk.export;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.FrameTimelineDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.slideplayersdk.listener.TaskListener;

/**
 * 单个视频解码器封装
 */
class FrameDecoder {

    /**
     * Created lazily by initDecoder and set back to null by releaseDecoder; isInitialized reports
     * exactly this reference.
     */
    private FrameTimelineDecoder decoder;

    protected Context context;

    protected TaskListener<FrameDecoder> listener;

    /**
     * Kept so a rate set before any data source exists is applied when initDecoder builds the
     * decoder; later changes are also pushed to the live decoder.
     */
    private int playRate = 1;

    FrameDecoder(@Deprecated Context context) {
        this.context = context.getApplicationContext();
    }

    void setListener(TaskListener<FrameDecoder> listener) {
        this.listener = listener;
    }

    private void initDecoder() {
        // The null guard makes repeated setDataSource calls reuse one decoder, so looping, speed
        // and the error callback are configured only once, at creation.
        if (decoder == null) {
            int codecId = 6;
            decoder = CodecFactory.createEncoder(context, codecId);
            decoder.setLooping(true);
            decoder.setSpeed(playRate);
            decoder.setErrorCallback(new FrameTimelineDecoder.SequenceErrorCallback() {
                @Override
                public void onError(FrameTimelineDecoder decoder, CodecError.ErrorInfo errInfo) {
                    // Errors are relayed with this wrapper, not the inner decoder, as the source.
                    notifyListener(errInfo.code, errInfo.message);
                }
            });
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            decoder.release();
            // Nulling it lets a later setDataSource build a fresh decoder and makes a second
            // release a no-op.
            decoder = null;
        }
    }

    void start() {
        if (decoder == null) {
            return;
        }
        decoder.pause();
    }

    void pause() {
        if (decoder == null) {
            return;
        }
        decoder.resume();
    }

    void seekTo(int timeMs) {
        if (decoder == null) {
            return;
        }
        decoder.setFrameSkip(timeMs);
    }

    void setPlayRate(int playRate) {
        this.playRate = playRate;
        if (decoder != null) {
            decoder.setSpeed(playRate);
        }
    }

    void setDataSource(String videoPath) {
        initDecoder();
        final Uri dataSource = Uri.parse(videoPath);
        decoder.setDataSource(dataSource);
    }

    VideoFrame getFrame(float time) {
        if (decoder == null) {
            return null;
        }
        // The float time is truncated toward zero, so 1.9 becomes 1; null is returned until a data
        // source has been set.
        return decoder.getFrame((long) time);
    }

    void release() {
        releaseDecoder();
    }

    boolean isInitialized() {
        return decoder != null;
    }

    private void notifyListener(int errCode, String errorMsg) {
        // Copied into a local so the null check and the call see the same listener even if
        // setListener runs meanwhile.
        TaskListener<FrameDecoder> listener = this.listener;
        if (listener != null) {
            listener.onError(this, errCode, errorMsg);
        }
    }
}
