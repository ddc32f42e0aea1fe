package com.cydelor.codecsdk.mediacodec.async;

import android.content.Context;
import android.media.MediaFormat;

import com.cydelor.codecsdk.mediacodec.exception.MediaCodecConfigException;

import java.io.IOException;

/**
 * Codec for callers that dequeue buffers themselves: no threads and no listener calls, it only
 * configures, starts and hands back the pooled codec.
 */
final class SyncMediaCodec extends BaseMediaCodec {

    SyncMediaCodec(Context context) {
        super(context);
    }

    @Override
    public void prepare(MediaFormat format) throws IOException {
        inputFormat = format;
        setupCodec(inputFormat);
    }

    @Override
    public void start() throws MediaCodecConfigException {
        try {
            codec.configure(inputFormat, surface, null, 0);
            codec.start();
        } catch (Exception exception) {
            throw new MediaCodecConfigException(exception.toString());
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        releaseCodec();
    }
}
