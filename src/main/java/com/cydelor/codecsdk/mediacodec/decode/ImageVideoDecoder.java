/*
 * Turns each MediaCodec output Image into an NV21 byte frame and double-buffers it in two
 * VideoFrame slots. handleOutputBuffer fills the slot at bufferIndex, flips the index only when
 * the conversion succeeds, and then publishes the other slot, which is also what readFrame and
 * getCurrentTimeUs read. setDataSource has to run before any output arrives, because it sizes both
 * slots from videoInfo once the base class has opened the source.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.observer.CodecStatus;
import com.cydelor.codecsdk.base.util.YuvImageUtil;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.common.utils.Logger;

final class ImageVideoDecoder extends MediaCodecVideoDecoder {

    private static final String TAG = "VideoDecoderMCB";

    private final VideoFrame[] frameBuffers = new VideoFrame[2];
    /**
     * Index of the slot being written. It is volatile so a flip made on the decode thread is seen
     * by readers, which always take slot 1 - bufferIndex.
     */
    private volatile int bufferIndex = 0;

    public ImageVideoDecoder(Context context) {
        super(context);
        observable = CodecStatus.createDefault("Decode-MediaCodec");
        observable.setCallback(this);
    }

    @Override
    public void setLooping(boolean looping) {
        super.setLooping(looping);
        observable.setWhere(this.looping ? "B-同步" : "B-异步");
    }

    @Override
    protected long getCurrentTimeUs() {
        VideoFrame frame = getReadableBuffer();
        if (frame != null && frame.isReady()) {
            return frame.getTimestamp();
        }
        // -100 means there is no ready frame. The base class checks for this exact value before it
        // moves the frame-rate controller.
        return -100L;
    }

    @Override
    public void setDataSource(Uri uri) {
        super.setDataSource(uri);
        // Allocation has to follow super.setDataSource, because videoInfo is only filled in there.
        allocateFrameBuffers();
    }

    @Override
    public VideoFrame readFrame() {
        return getReadableBuffer();
    }

    private void allocateFrameBuffers() {
        // Rounds down to a multiple of 4. For example, 1921 / 4 = 480, and 480 * 4 = 1920, while
        // 1080 stays 1080.
        int width = videoInfo.width / 4 * 4;
        int height = videoInfo.height / 4 * 4;
        frameBuffers[0] = new VideoFrame(width, height, 3);
        frameBuffers[1] = new VideoFrame(width, height, 3);
    }

    private VideoFrame getWritableBuffer() {
        if (frameBuffers != null & frameBuffers.length == 2) {
            return frameBuffers[bufferIndex];
        }
        return null;
    }

    private VideoFrame getReadableBuffer() {
        if (frameBuffers != null & frameBuffers.length == 2) {
            return frameBuffers[1 - bufferIndex];
        }
        return null;
    }

    private void swapBuffers() {
        bufferIndex = 1 - bufferIndex;
    }

    @Override
    protected void handleOutputBuffer(OutputBuffer holder, boolean isNeedTransfer) {
        // Before setDataSource the slot is still null, so output is dropped.
        VideoFrame buffer = getWritableBuffer();
        if (buffer == null) {
            return;
        }
        // A failed conversion leaves the index unchanged, so readers keep the last good frame.
        boolean swap = convertFrame(buffer, holder);
        if (swap) {
            swapBuffers();
        }
        // The holder is released whether or not a frame was produced.
        holder.release(false);
        // The STATE_IDLE path passes isNeedTransfer false, so the frame is stored without being
        // sent to listeners.
        if (swap && isNeedTransfer) {
            notifyFrame(getReadableBuffer());
        }
    }

    private boolean convertFrame(VideoFrame buffer, OutputBuffer holder) {
        Image image = holder.getImage();
        if (image == null) {
            return false;
        }
        int width = image.getCropRect().width();
        int height = image.getCropRect().height();
        // 取裁剪区域与视频尺寸的较小值，并按4对齐
        width = Math.min(width, videoInfo.width) / 4 * 4;
        height = Math.min(height, videoInfo.height) / 4 * 4;

        buffer.setSize(width, height);
        buffer.setRotation(videoInfo.rotation);
        buffer.setTimestamp(holder.getPts());

        long startTime = System.currentTimeMillis();
        // 转为NV21并缩放到对齐后的尺寸
        byte[] nv21 = YuvImageUtil.imageToYuvBytes(image);
        // Scales from the crop size to the aligned size. For example, a 1282x722 crop on a
        // 1280x720 video gives 1280x720 output.
        nv21 = YuvImageUtil.resizeYuv(nv21, image.getCropRect().width(), image.getCropRect().height(), width, height);
        Logger.verboseFormat(TAG, "image to nv21, cost time:" + (System.currentTimeMillis() - startTime));

        buffer.setPixels(nv21);
        buffer.setReady(true);
        buffer.setStride(0);
        // The Image is closed only after its bytes have been read into nv21.
        image.close();
        return true;
    }

}
