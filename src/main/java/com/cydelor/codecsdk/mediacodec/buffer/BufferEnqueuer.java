/*
 * Feeds compressed samples from a MediaSourceParser into a MediaCodec's input buffers, one sample
 * per available index, and records the pts span of what was queued in milliseconds. enqueueInput
 * marks end of stream when the source has no more data. seekTo repositions the source and clears
 * that mark, and stop makes later enqueue calls return without touching the codec.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.MediaCodec;
import android.os.Build;

import com.cydelor.codecsdk.base.strategy.PtsSection;
import com.cydelor.codecsdk.mediacodec.source.MediaSourceParser;
import com.cydelor.common.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Input Buffer Enqueuer
 */

public final class BufferEnqueuer {
    private static final String TAG = "BufferEnqueuerMC";

    private final MediaSourceParser source;
    private final PtsSection ptsRange;
    private volatile boolean endOfStream = false;
    private volatile boolean stopped = false;

    public BufferEnqueuer(MediaSourceParser sourceExtractor) {
        this.source = sourceExtractor;
        this.ptsRange = new PtsSection();
    }

    public PtsSection getPtsRange() {
        return ptsRange;
    }

    public void enqueueInput(MediaCodec decoder, int inputIndex) {
        if (inputIndex < 0 || null == decoder) {
            return;
        }

        if (stopped) {
            return;
        }

        Logger.debug(TAG, "input buffer index: " + inputIndex);
        ByteBuffer buf;
        // getInputBuffer exists from API 21; older releases index the shared input buffer array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buf = decoder.getInputBuffer(inputIndex);
        } else {
            buf = decoder.getInputBuffers()[inputIndex];
        }
        if (null == buf) {
            return;
        }

        int size = source.readSample(buf, 0);
        long sampleTime = source.getSampleTime();
        Logger.debug(TAG, "decode sample time: " + sampleTime);

        // A negative read means no more samples, so an empty buffer flagged END_OF_STREAM tells
        // the decoder to drain.
        if (size < 0) {
            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            endOfStream = true;
            Logger.debug(TAG, "decode input EOS");
            ptsRange.setEnd(sampleTime / 1000);
        } else {
            endOfStream = false;
            decoder.queueInputBuffer(inputIndex, 0, size, source.getSampleTime(), 0);
            advanceSource();

            // Only the first sample queued while start is still negative sets the range, with both
            // ends on that sample's pts.
            if (ptsRange.getStart() < 0) {
                ptsRange.setStart(sampleTime / 1000);
                ptsRange.setEnd(sampleTime / 1000);
            }
        }
    }

    private void advanceSource() {
        source.reset();
    }

    public void seekTo(long time) {
        source.seekTo(time);
        endOfStream = false;
        Logger.debug(TAG, "target seek time: " + time + ", seekTo sample time: " + (source.getSampleTime() / 1000));
    }

    public void stop() {
        stopped = true;
    }
}
