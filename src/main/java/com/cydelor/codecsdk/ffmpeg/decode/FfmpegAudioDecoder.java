/*
 * Decodes an audio file through a native decoder and hands out decoded bytes in chunks of whatever
 * size the caller asks for. setSource loads the file, copies its track metadata into audioInfo,
 * creates a queue that holds at most 100 buffers and starts native decoding. Each open call takes
 * one decoded frame from the FrameReceiver's front buffer, copies it and puts the copy on the
 * queue. readFrame takes buffers off that queue and cuts or joins them to the requested size,
 * keeping leftover bytes in remainData for the next call. seek and cancel cancel the queue; close
 * releases the queue, the native decoder and the receiver once.
 */
package com.cydelor.codecsdk.ffmpeg.decode;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.AudioFrame;
import com.cydelor.codecsdk.base.codec.BaseDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.base.queue.BoundedBlockingQueue;
import com.cydelor.codecsdk.base.queue.TaskQueue;
import com.cydelor.common.utils.Logger;

public class FfmpegAudioDecoder extends BaseDecoder {

    private static final String TAG_DEC = "AudioDecoderFF2";

    private DecoderHandle decoder;
    private FrameReceiver frameReceiver;


    private TaskQueue<byte[]> frameQueue;
    private byte[] remainData;
    /**
     * Declared volatile, so a close made on another thread is seen by the next fillFromPool check.
     */
    private volatile boolean released;


    public FfmpegAudioDecoder(Context context) {
        super(context);
        trackIndex = 2;
    }


    @Override
    public void setSource(Uri source) {
        Logger.logFormat(TAG_DEC , "LOAD LOAD");
        // If loading fails, the error is dispatched, no queue is created and native decoding is
        // not started.
        if (!prepareDecoder(source)) {
            dispatchError(CodecError.DecoderError.ffmpegAudioDecoderInitFail);
            return;
        }
        fillTrackInfo(source);

        // The capacity of 100 buffers limits how many decoded frames open can queue ahead of
        // readFrame.
        frameQueue = new BoundedBlockingQueue<>(100);

        decoder.startDecode();
        decoder.getChannelCount();
        dispatchStatus(TAG_DEC, 1, 0L);
    }


    private boolean prepareDecoder(Uri source) {
        String filePath = FileUtil.getPathFromUri(appContext, source);
        decoder = new DecoderHandle(appContext, 1);
        frameReceiver = new FrameReceiver();
        decoder.registerFrameUploader(frameReceiver);
        return decoder.loadResource(filePath);
    }

    private void fillTrackInfo(Uri source) {
        audioInfo.path = FileUtil.getPathFromUri(appContext, source);
        audioInfo.duration = decoder.getAudioDuration();
        audioInfo.channels = decoder.getChannelCount();
        audioInfo.sampleRate = decoder.getSampleRate();
        audioInfo.bitrate = decoder.getBitRate();
    }

    @Override
    public boolean open() {
        // When the native side reports a frame, the frame is read from the receiver's front
        // buffer, which is the one not currently exposed as the back buffer.
        if (decoder.dequeueFrame()) {
            byte[] buffer = frameReceiver.getCurrentFrontBuffer();
            Logger.logFormat(TAG_DEC, "mAudioFrameReceiver: " + decoder.getCurrentPos() + " " + this.hashCode());
            // A buffer whose length is not a multiple of 1024 or 1152 is dropped, but open still
            // returns true so the caller keeps pulling.
            if (isInvalidSize(buffer.length)) {
                return true;
            }
            // putToPool copies the buffer first, because the receiver keeps only two arrays and
            // swaps between them for later frames.
            putToPool(buffer);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void seek(long timeMs) {
        if (decoder != null) {
            // The decoder seeks and flushes, then queued buffers and leftover bytes from before
            // the seek are discarded, and finally the queue is cancelled.
            decoder.seek(timeMs);
            decoder.flush();
            clearQueue();
            remainData = null;
            cancel();
        }
    }

    private void clearQueue() {
        if (frameQueue != null) {
            frameQueue.clear();
        }
    }

    @Override
    public void close() {
        // The released flag makes the body run once; any later close returns at once.
        if (released) {
            return;
        }
        released = true;
        if (frameQueue != null) {
            frameQueue.cancel();
        }
        if (decoder != null) {
            decoder.destroy();
        }
        if (frameReceiver != null) {
            frameReceiver.destroy();
        }
    }


    /**
     * Every readFrame call reuses this one frame. Its data array is reallocated only when the
     * requested size changes, so the next call overwrites the bytes a caller received before.
     */
    AudioFrame outFrame = new AudioFrame();

    @Override
    public AudioFrame readFrame(int mAudioFrameDataSize) {
        AudioFrame audioFrame = obtainFrame(mAudioFrameDataSize);
        // fillFromPool returns false when the decoder is released or a take yields null, and
        // readFrame then returns null.
        boolean drained = fillFromPool(audioFrame.data);

        if (!drained) {
            return null;
        }

        boolean isEnd = decoder.isEnd();
        boolean queueEmpty = isQueueReady();
        Logger.logVerbose(TAG_DEC, "getAudioFrame: " + isEnd + " " + frameQueue.isEmpty());
        // End of stream is flagged only when the native decoder reports its end and the queue is
        // empty. Bytes still held in remainData are not part of this check.
        if (isEnd && queueEmpty) {
            audioFrame.setEndOfStream(true);
        } else {
            audioFrame.setEndOfStream(false);
        }
        return audioFrame;
    }

    private AudioFrame obtainFrame(int mAudioFrameDataSize) {
        if (outFrame.data == null) {
            outFrame.data = new byte[mAudioFrameDataSize];
        }
        if (outFrame.data.length != mAudioFrameDataSize) {
            outFrame.data = new byte[mAudioFrameDataSize];
        }
        outFrame.setReady(true);
        return outFrame;
    }

    private boolean isInvalidSize(int len) {
        // For example, 4096 is kept (4 × 1024), 2304 is kept (2 × 1152), and 3000 is logged and
        // dropped.
        if (len % 1024 == 0 || len % 1152 == 0) {
            return false;
        }
        Logger.logWarn(TAG_DEC, "discard audio data size: " + len);
        return true;
    }

    private void putToPool(byte[] buffer) {
        byte[] tmp = new byte[buffer.length];
        System.arraycopy(buffer, 0, tmp, 0, buffer.length);
        Logger.logVerbose(TAG_DEC, "pool put data: " + buffer.length + " " + queueSize());
        offerToQueue(tmp);
    }

    private void offerToQueue(byte[] obj) {
        if (frameQueue != null) {
            try {
                frameQueue.put(obj);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private byte[] pollFromQueue() {
        try {
            // If take throws, null is returned and fillFromPool reports failure.
            return frameQueue.take();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }


    /**
     * Fills dstData completely and in order: leftover bytes come first, then whole queue buffers,
     * and the tail of the last buffer is saved in remainData. It returns false if the decoder is
     * released or a take yields null partway through.
     */
    private boolean fillFromPool(byte[] dstData) {
        if (released) {
            return false;
        }
        int dstLen = dstData.length;
        if (remainData == null) {
            byte[] buffer = pollFromQueue();
            if (buffer == null) {
                return false;
            }

            Logger.logVerbose(TAG_DEC, "pool get data: " + dstData.length + " size: " + queueSize() + " take length: " + buffer.length);
            if(dstLen == buffer.length) {
                System.arraycopy(buffer, 0, dstData, 0, dstData.length);
                Logger.logFormat(TAG_DEC, "pool get dstLen == data.length 直接取走");
            }else if (dstLen < buffer.length) {
                System.arraycopy(buffer, 0, dstData, 0, dstData.length);
                // Example: dstData is 1024 bytes and the buffer is 4096 bytes; the first 1024
                // bytes are copied and remainData keeps the last 3072.
                remainData = new byte[buffer.length - dstData.length];
                System.arraycopy(buffer, dstData.length, remainData, 0, remainData.length);
                Logger.logFormat(TAG_DEC, "pool get dstLen < data.length remainSize: " + remainData.length);
            } else {
                Logger.logFormat(TAG_DEC, "pool get dstLen > data.length ");
                int totalLen = buffer.length;
                System.arraycopy(buffer, 0, dstData, 0, buffer.length);
                int dstOffset = buffer.length;
                int loopCount = 0;
                byte[] buffer1 = null;
                // Example: dstData is 4096 bytes and each buffer is 1152 bytes. The first buffer
                // fills 1152 bytes; the loop then reaches 2304, 3456 and 4608 bytes. On the last
                // buffer, 512 bytes from its end go to remainData and its first 640 bytes complete
                // dstData.
                while (true) {
                    loopCount++;
                    buffer1 = pollFromQueue();
                    if (buffer1 == null) {
                        return false;
                    }
                    totalLen += buffer1.length;
                    if (totalLen >= dstLen) {
                        int remain = totalLen - dstLen;
                        if (remain > 0) {
                            remainData = new byte[remain];
                            System.arraycopy(buffer1, buffer1.length - remain, remainData, 0, remain);
                            Logger.logFormat(TAG_DEC, "pool get dstLen > data.length loop counts:  " + loopCount + " remainLen: " + remainData.length);
                        }
                        System.arraycopy(buffer1, 0, dstData, dstOffset,  dstLen - dstOffset);
                        return true;
                    } else {
                        System.arraycopy(buffer1, 0, dstData, dstOffset, buffer1.length);
                        dstOffset += buffer1.length;
                    }
                }
            }
        } else {  // 本地缓存有数据 length
            // If the leftover bytes exactly fill the request, they are used up and remainData is
            // cleared.
            if (remainData.length == dstLen) {
                Logger.logFormat(TAG_DEC, "pool get  has remainData mRemainData.length == dstLen:  " + remainData.length);
                System.arraycopy(remainData, 0, dstData, 0, remainData.length);
                remainData = null;
            } else if (remainData.length < dstLen) { // 预留的数据不够填充本次dstData
                System.arraycopy(remainData, 0, dstData, 0, remainData.length);
                int totalLen = remainData.length;
                int dstOffset = totalLen;
                int loopCount = 0;
                byte[] buffer1 = null;
                while (true) {
                    buffer1 = pollFromQueue();
                    if (buffer1 == null) {
                        return false;
                    }

                    loopCount++;
                    totalLen += buffer1.length;
                    if (totalLen >= dstLen) {
                        int remain = totalLen - dstLen;
                        if (remain > 0) {
                            remainData = null;
                            remainData = new byte[remain];
                            System.arraycopy(buffer1, buffer1.length - remain, remainData, 0, remain);
                            Logger.logFormat(TAG_DEC, "pool get dstLen > data.length loop counts:  " + loopCount + " remainLen: " + remainData.length);
                        } else {
                            remainData = null;
                        }

                        System.arraycopy(buffer1, 0,  dstData, dstOffset,  dstLen - dstOffset);
                        return true;

                    } else {
                        System.arraycopy(buffer1, 0, dstData, dstOffset, buffer1.length);
                        dstOffset += buffer1.length;
                    }
                }
            } else {
                // Example: remainData holds 3072 bytes and dstData is 1024 bytes; 1024 bytes are
                // copied and the new remainData keeps the last 2048.
                System.arraycopy(remainData, 0, dstData, 0, dstData.length);
                int remain = remainData.length - dstData.length;
                byte[] newBuffer = new byte[remain];
                System.arraycopy(remainData, remainData.length - remain, newBuffer, 0, remain);
                remainData = newBuffer;
            }
        }
        return true;
    }

    @Override
    public boolean hasMoreFrames() {
        // True only when a decoder exists, native decoding reports its end and the queue exists
        // and is empty; readFrame uses the same test to flag end of stream.
        return (decoder != null && decoder.isEnd() && isQueueReady());
    }

    private boolean isQueueReady() {
        // A queue that is null counts as not empty, so this returns false before setSource has
        // created the queue.
        return frameQueue != null && frameQueue.isEmpty();
    }

    @Override
    public void cancel() {
        Logger.logFormat(TAG_DEC, "audio decoder destroyQueue : ");
        if (frameQueue != null) {
            // seek also calls this method, so after a seek the queue is cancelled, not only
            // cleared.
            frameQueue.cancel();
        }
    }

    private int queueSize() {
        if (frameQueue != null) {
            return frameQueue.size();
        }
        return 0;
    }

}
