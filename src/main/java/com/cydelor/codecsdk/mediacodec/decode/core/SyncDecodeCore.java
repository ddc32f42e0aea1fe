/*
 * Drives a MediaCodec by polling on the calling thread. Each decode step dequeues one input
 * buffer, fills it from inputFeeder, then dequeues one output and stores it in frameCache.
 * Decoding runs in batches: five steps in start, and decodeBatchSize steps whenever the cache is
 * empty after acquireFrame, flushFrames or seekTo. An exception aborts the current batch and
 * counts toward a limit of 20 failed batches; at the limit the core is marked finished and an
 * error is reported.
 */
package com.cydelor.codecsdk.mediacodec.decode.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.codecsdk.mediacodec.async.BaseMediaCodec;
import com.cydelor.common.utils.Logger;

/**
 * Synchronous decode business logic.
 */
class SyncDecodeCore extends DecodeCore {

    /**
     * Latest format reported by the codec; it is only logged.
     */
    private MediaFormat outputFormat;

    /**
     * Counts failed batches over the core's lifetime and is never reset, so the error fires on the
     * twentieth failure only.
     */
    int errorCount = 0;

    SyncDecodeCore(Context context, int trackType) {
        super(context, trackType);

        // Uses the fallback codec, which this class polls directly through getCodec.
        codec = BaseMediaCodec.createFallback(context);
    }

    @Override
    public boolean hasOutput() {
        return isOutputReady() && frameCache.isEndOfStream();
    }

    @Override
    public boolean start() {
        if (!mediaExtractor.isPrepared()) {
            return false;
        }

        try {
            MediaFormat format = mediaExtractor.getFormat();
            codec.prepare(format);
            codec.start();
            // Runs five decode steps at start, so frames may already be cached before the first
            // acquire.
            decodeFrames(5);
        } catch (Exception e) {
            finished = true;
            notifyError(CodecError.DecoderError.mediaCodecConfigFail);
        }
        return !finished;
    }

    @Override
    public void stop() {
        // Set first so that a decodeFrames loop stops at its next step.
        finished = true;
        codec.stop();
        inputFeeder.stop();

        mediaExtractor.stop();
        codec.release();

        frameCache.clear();
    }

    @Override
    public void seekTo(long timeUs) {
        if (!isReady() || timeUs < 0) {
            return;
        }

        try {

            // The flush discards queued buffers before the cache and feeder move to the new
            // position.
            codec.flush();

            frameCache.reset();
            frameCache.setPtsRange(timeUs, timeUs);
            frameCache.setEndOfStream(false);

            inputFeeder.seekTo(timeUs);

            // Prefetch frames at seek.
            prefetchFrames();
        } catch (Exception e) {
            Logger.e("VideoDecodeCoreMCSync", "seekTo: " + e.toString());
        }
    }

    @Override
    public OutputBuffer acquireFrame(long pts, int timeMs) {
        OutputBuffer frame = frameCache.removeBuffer(pts, timeMs);
        // The refill runs after removal, so taking the last cached frame triggers a new batch
        // before this method returns.
        prefetchFrames();
        return frame;
    }

    @Override
    public void flushFrames() {
        super.flushFrames();
        prefetchFrames();
    }

    /**
     * All frames are released, prefetch frames.
     */
    private void prefetchFrames() {
        // Decodes only when the cache is completely empty; a partly filled cache is left alone.
        if (frameCache.size() <= 0) {
            decodeFrames(decodeBatchSize);
        }
    }

    private void decodeFrames(int count) {

        try {
            for (int i = 0; i < count; i++) {
                // Checked on each step, so stop or the error limit ends the batch early.
                if (finished) {
                    return;
                }
                decodeStep();
            }
            Logger.i(
                    "VideoDecodeCoreMCSync",
                    "decodeFrame finish, count: " + count + ", cached size: " + frameCache.size());
        } catch (Exception e) {
            Logger.e("VideoDecodeCoreMCSync", e.toString());
            // An exception ends the whole batch. For example, the twentieth failed batch sets
            // finished and reports mediaCodecExtractorInitFail once.
            errorCount++;
            if (errorCount == 20) {
                finished = true;
                notifyError(CodecError.DecoderError.mediaCodecExtractorInitFail);
            }
        }
    }

    /**
     * Responsible for feeding buffer of @link{MediaExtractor} extracted to the decoder and retrieving
     * decoded Buffer to local
     */
    private void decodeStep() {
        MediaCodec codecValue = codec.getCodec();
        // 2000L is in microseconds, MediaCodec's timeout unit. A negative index means no free
        // input buffer, and that step feeds nothing.
        int inputIndex = codecValue.dequeueInputBuffer(2000L);
        if (inputIndex >= 0) {
            inputFeeder.enqueueInput(codecValue, inputIndex);
        } else {
            Logger.i("VideoDecodeCoreMCSync", "input buffer not available " + inputIndex);
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int textureIndex = codecValue.dequeueOutputBuffer(info, 2000L);
        // Negative info codes carry no frame; only a non-negative index is handed to the cache.
        if (textureIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Logger.i("VideoDecodeCoreMCSync", "no output from decoder available");
        } else if (textureIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Logger.i("VideoDecodeCoreMCSync", "decoder output buffers changed");
        } else if (textureIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputFormat = codecValue.getOutputFormat();
            Logger.i("VideoDecodeCoreMCSync", "decoder output format changed: " + outputFormat);
        } else {
            frameCache.onOutputBuffer(codecValue, textureIndex, info);
        }

        // The double negation cancels out. This pauses via sleepQuietly(4) when no output was
        // dequeued, the cache is empty and end of stream is set.
        if (textureIndex < 0 && !!frameCache.isEmpty() && frameCache.isEndOfStream()) {
            ThreadUtils.sleepQuietly(4);
        }
    }
}
