/*
 * Reads video frames at requested timestamps through a VideoDecoderAuto and runs GL work on its
 * own GlRenderThread. setDataSource builds the decoder and, when not looping, a fresh GL thread.
 * In looping mode each getFrame call seeks and reads one frame. Otherwise decodeFrames hands a
 * time list to the GL thread, where decodeCachedFrames decodes the whole batch and gives each
 * frame to the listener. When queueSize is 3, surface-format frames are copied into format-3 byte
 * frames by a FrameCapture. The inherited paused flag marks a decode in progress and blocks
 * setDataSource until a batch ends, a read sees cancel or reload, or release runs.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.net.Uri;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.codecsdk.base.codec.FrameTimelineDecoder;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.listener.ListenerAdapter;
import com.cydelor.codecsdk.base.render.FrameCapture;
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.thread.GlRenderThread;

/**
 * video frame reader, with internal GL
 */
class AutoVideoFrameReader extends FrameTimelineDecoder {

    private VideoDecoder decoder;

    private FrameCapture frameResizer;
    private GlRenderThread glRenderer;

    /**
     * Passed to VideoDecoderAuto; the two-argument constructor keeps the default 1.
     */
    private int decodeMode = 1;

    public AutoVideoFrameReader(Context context, int decodeMode, int queueSize) {
        super(context, queueSize);
        this.decodeMode = decodeMode;
    }

    public AutoVideoFrameReader(Context context, int queueSize) {
        this(context, 1, queueSize);
    }

    /**
     * GL渲染线程
     */
    private void initGlRenderer() {
        glRenderer = new GlRenderThread();
        glRenderer.start();
    }

    @Override
    public void setDataSource(Uri uri) {
        // paused works as a busy flag: it is set below and cleared only when a batch ends, a read
        // sees cancel or reload, or release runs, so a call during a decode is ignored.
        if (paused) {
            Logger.d("VideoFrameReaderAuto","can not re-start when decoding");
            return ;
        }
        cancelled = false;
        paused = true;

        decoder = createDecoder();
        decoder.setDataSource(uri);
        videoInfo = decoder.getVideoInfo();
        frameTimes = computeFrameTimes();
        // rawTimes is emptied so a batch run on the new decoder does not replay times from the
        // previous source.
        rawTimes.clear();
        if (!looping) {
            if (glRenderer != null) {
                // The thread is resumed before it is stopped, undoing any pause decodeCachedFrames
                // made while stopped was set; a new thread then replaces it.
                glRenderer.resume();
                glRenderer.stop();
                glRenderer = null;
            }
            initGlRenderer();
        }
    }

    private VideoDecoder createDecoder() {
        VideoDecoderAuto videoDecoder = new VideoDecoderAuto(context, decodeMode);
        // The decoder's buffer count follows queueSize, and looping is always on at the decoder
        // level, whatever this reader's looping flag is.
        videoDecoder.bufferCount = queueSize;
        videoDecoder.setLooping(true);
        videoDecoder.setRotation(0);
        videoDecoder.setPtsInfo(ptsInfo);
        videoDecoder.setFrameRate(speed);
        videoDecoder.setBufferSize(5);

        // This callback only logs; errors reach the reader's listeners through the progress
        // listener's onError, which forwards them to postError.
        videoDecoder.setErrorCallback(new VideoDecoder.DecodeErrorCallback() {
            @Override
            public void onErrorInfo(VideoDecoder decoder, CodecError.ErrorInfo errorInfo) {
                Logger.error("VideoFrameReaderAuto", "reader auto decoder error info, code: " + errorInfo.code + ", msg: " + errorInfo.message);
            }
        });
        videoDecoder.setProgressListener(new ListenerAdapter(){
            @Override
            public void onError(VideoDecoder decoder, CodecError.ErrorInfo errorInfo) {
                postError(errorInfo);
            }
        });

        return videoDecoder;
    }

    @Override
    public void setFrameSkip(int skipFrames) {
        if (this.decoder != null) {
            this.decoder.setSkipFrames(skipFrames);
        }
    }

    @Override
    public void setPtsInfo(VideoPtsInfo ptsInfo) {
        super.setPtsInfo(ptsInfo);

        if (this.decoder != null) {
            decoder.setPtsInfo(ptsInfo);
        }
    }

    @Override
    public void pause() {
        // The reader's GL context is made current first, so any GL work inside the decoder call
        // uses this thread's context.
        if (glRenderer != null) {
            glRenderer.makeCurrent();
        }
        if (decoder != null) {
            decoder.pause();
        }
    }

    @Override
    public void resume() {
        // Frees the decoder's and the frame capture's GL resources with the reader's context
        // current; decodeCachedFrames calls this once after its batch.
        if (glRenderer != null) {
            glRenderer.makeCurrent();
        }
        if (decoder != null) {
            decoder.releaseGlResources();
        }
        if (frameResizer != null) {
            frameResizer.releaseGlResources();
        }
    }

    @Override
    public void post(Runnable runnable) {
        // The runnable is dropped when no GL thread exists, as in looping mode when setDataSource
        // created none.
        if (glRenderer != null) {
            glRenderer.postEvent(runnable);
        }
    }

    @Override
    public VideoFrame getFrame(long timeUs) {
        // Only looping mode answers here; null comes back when not looping, with no decoder, after
        // a reload request, or once cancelled.
        if (looping && decoder != null && !decoder.needsReload()) {
            if (cancelled) {
                return null;
            }

            // seek to expect pos
            decoder.seekTo(timeUs);
            // read frame
            decoder.resume();
            VideoFrame frame = decoder.readFrame();

            // copy texture to memory
            boolean glReady = frame != null;
            if (glReady) {
                // Capture happens only when queueSize is 3 and the frame is in surface format; any
                // other frame is returned as the decoder produced it.
                if (queueSize == 3) {
                    if(frame.isSurfaceFormat()) {
                        // Both sizes are rounded down to a multiple of 8, e.g. 1918 becomes 1912,
                        // and the frame's flags go to captureTextureBytes as its first argument.
                        int width = videoInfo.width / 8 * 8;
                        int height = videoInfo.height / 8 * 8;

                        if (frameResizer == null) {
                            frameResizer = new FrameCapture();
                        }
                        byte[] pixels = frameResizer.captureTextureBytes(frame.getFlags(), width, height);
                        // The format-3 constructor allocates its own buffer, which setPixels then
                        // replaces with the captured bytes.
                        VideoFrame newFrame = new VideoFrame(width, height, 3);
                        newFrame.setTimestamp(frame.getTimestamp());
                        newFrame.setRotation(frame.getRotation());
                        newFrame.setPixels(pixels);
                        newFrame.setReady(true);
                        frame = newFrame;
                    }
                }
            }

            // Clearing paused lets setDataSource run again after a cancel or reload.
            if (decoder.needsReload() || cancelled) {
                paused = false;
            }
            return frame;
        }
        return null;
    }


    @Override
    public void decodeFrames(long[] frameTimes) {
        // Batches belong to non-looping mode and are ignored with no decoder, no GL thread, or a
        // decoder that needs a reload.
        if (!looping && decoder != null) {
            if(glRenderer == null) {
                return;
            }
            if (decoder.needsReload()) {
                return;
            }
            setFrameTimes(frameTimes);
            // The batch runs on the GL thread, so this call returns at once and frames arrive
            // later through listener.onResult.
            glRenderer.postEvent(new Runnable() {
                @Override
                public void run() {
                    decodeCachedFrames();
                }
            });
        }
    }


    /**
     * decode batch of frames
     */
    private void decodeCachedFrames() {
        // Locals keep this batch's references even if release nulls the fields while the loop
        // runs.
        VideoDecoder decoder = this.decoder;
        GlRenderThread glRenderer = this.glRenderer;
        if (decoder == null || glRenderer == null) {
            return;
        }
        // count is fixed here; a rewind triggered by prepared resets i but not count.
        int count = rawTimes.size();
        pause();

        for (int i = 0; i < count; ++i) {
            if (cancelled) {
                timeline.clear();
                break;
            }
            if (decoder.needsReload()) {
                timeline.clear();
                break;
            }

            glRenderer.makeCurrent();
            if (stopped) {
                glRenderer.pause();
            }
            // prepare sets prepared when not looping; the batch then refills timeline from
            // rawTimes, restarts at the first time, and clears the flag so the rewind happens once
            // per prepare.
            if (prepared) {
                Logger.log("VideoFrameReaderAuto", "release cost video start rewind" );

                timeline.clear();
                timeline.addAll(rawTimes);

                // With i at 0 this pass reads rawTimes.get(0), and the loop's ++i then moves on to
                // index 1.
                i = 0;
                prepared = false;
            }

            long frameTime = rawTimes.get(i);
            decoder.seekTo(frameTime);
            decoder.resume();

            VideoFrame frame = decoder.readFrame();
            boolean glReady = frame != null;
            if (glReady) {
                if (queueSize == 3) {
                    if (frame.isSurfaceFormat()) {
                        int width = videoInfo.width / 8 * 8;
                        int height =  videoInfo.height / 8 * 8;

                        if (frameResizer == null) {
                            frameResizer = new FrameCapture();
                        }
                        byte[] pixels = frameResizer.captureTextureBytes(frame.getFlags(), width, height);
                        VideoFrame newFrame = new VideoFrame(width, height, 3);
                        newFrame.setTimestamp(frame.getTimestamp());
                        newFrame.setRotation(frame.getRotation());
                        newFrame.setPixels(pixels);
                        newFrame.setReady(true);
                        frame = newFrame;
                    }
                }
            }

            // Each finished time is removed, so only the frame for the last outstanding time gets
            // end-of-stream; a null frame still removes its time.
            timeline.remove(frameTime);
            if (frame != null) {
                frame.setEndOfStream(timeline.isEmpty());
            }
            if (listener != null) {
                listener.onResult(this, frame);
            }
        }

        // Whether the loop finished or broke early, GL resources are freed, the decoder is reset
        // and paused is cleared so a new source can be set.
        resume();
        decoder.reset();
        paused = false;
    }

    @Override
    public void prepare() {
        if (decoder != null) {
            // Marks the reader busy and restarts the decoder at time 0, with muting on only during
            // the change.
            paused = true;
            decoder.setMuted(true);
            decoder.setStartTime(0L);
            decoder.setMuted(false);

            if (!looping) {
                prepared = true;
            }
        }
    }


    @Override
    public void release() {
        cancel();
        ready = true;
        paused = false;
        stopped = false;

        // The GL thread is resumed and stopped before the capture buffer and decoder are released;
        // with decoder null, getFrame returns null and decodeFrames is ignored until setDataSource
        // runs again.
        if (glRenderer != null) {
            glRenderer.resume();
            glRenderer.stop();
            glRenderer = null;
        }

        if (frameResizer != null) {
            frameResizer.releasePixelBuffer();
            frameResizer = null;
        }

        if (decoder != null) {
            decoder.reset();    // release
            decoder = null;
        }
    }
}
