/*
 * Records video from a GL texture by feeding frames to a TextureMovieEncoder, whose encoded
 * packets are handed to a VideoRecorderNative1 that also captures audio and writes both into one
 * output file. startRecordInner snaps the size, stops any earlier session, then builds and starts
 * the native recorder and the encoder. After that, updateTexture pushes frames from the GL thread,
 * throttled when recording from the camera. Stopping completes only after the encoder's onStopped
 * and the native recorder's stopped callback have each set their flag under the instance lock;
 * whichever arrives second calls handleStopRecord, or the encoder's alone when audio is off.
 */
package com.cydelor.bzmedia.recorder;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoPacket;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.encoder.OnVideoEncodeListener;
import com.cydelor.bzmedia.encoder.OnVideoPacketAvailableListener;
import com.cydelor.bzmedia.encoder.TextureMovieEncoder;
import com.cydelor.bzmedia.utils.BZFileUtils;
import com.cydelor.bzmedia.utils.BZLogUtil;

import java.io.File;
import java.util.List;

/**
 * 使用MediaCodec进行编码视频
 */
public class VideoRecorderMediaCodec1 extends VideoRecorderBase {

    public static final String TAG = "VideoMediaCode";
    /**
     * Id of the thread that called startRecordInner, captured when recording starts.
     */
    private long glThreadId;
    /**
     * Start of the session in milliseconds, used only for the frame-rate log in stopAll.
     */
    private long startTime;
    private long videoFrameCount;
    private TextureMovieEncoder textureMovieEncoder = null;
    /**
     * 直接添加到VideoRecorderNative1中实时录制编码，可以做到边录边合成
     */
    private VideoRecorderNative1 audioRecorder = null;
    /**
     * Set by the encoder's onStopped and by the native recorder's stopped callback;
     * handleStopRecord resets them so the next session starts clean.
     */
    private volatile boolean videoRecordIsStop = false;
    private volatile boolean videoRecordIsStart = false;
    private volatile boolean audioRecordIsStop = false;
    /**
     * EGL context shared with the encoder; updateTexture compares it against the current context
     * to detect a context switch.
     */
    private EGLContext lastEglContext = null;
    private long updateTextureIndex = 0;
    /**
     * One reusable packet for the asynchronous path: each new packet overwrites it, and the
     * handler forwards whatever it holds when it runs.
     */
    private VideoPacket encodeVideoPacket = null;
    private Handler videoPacketHandle;
    private HandlerThread mHandlerThread;

    public VideoRecorderMediaCodec1() {
        initRecordThread();
    }

    /**
     * Starts a dedicated looper thread so that, when synchronous encoding is off, packets reach
     * the native recorder off the encoder's callback thread.
     */
    private void initRecordThread() {

        mHandlerThread = new HandlerThread("videoPacketThread");
        mHandlerThread.start();
        videoPacketHandle = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BZLogUtil.d(TAG, "hand one video packet on RecordThread id=" + Thread.currentThread().getId());
                if (encodeVideoPacket != null) {
                    audioRecorder.addVideoPacketData(encodeVideoPacket.getVideoPacket(), encodeVideoPacket.getSize(), encodeVideoPacket.getPts());
                }
            }
        };
    }

    @Override
    public synchronized void startRecordInner(final String outputPath) {
        // The requested size is replaced with a fitted one, and preview and record sizes are set
        // equal so both encoders see the same dimensions.
        VideoSize fitVideoSize = VideoTacticsManager.getFitVideoSize(getRecordWidth(), getRecordHeight());
        setRecordWidth(fitVideoSize.getVideoWidth());
        setRecordHeight(fitVideoSize.getVideoHeight());
        setPreviewWidth(fitVideoSize.getVideoWidth());
        setPreviewHeight(fitVideoSize.getVideoHeight());
        // The list entry is added on the handler's thread, so it may not exist yet when this
        // method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecorderItem item = new RecorderItem();
                item.setVideoPath(outputPath);
                recorderItemList.add(item);
            }
        });
        videoFrameCount = 0;
        BZLogUtil.w(TAG, "startRecord");
        try {
            // Any previous encoder and native recorder are stopped and dropped before new ones are
            // built, so two sessions never write at once.
            stopAll();
            updateTextureIndex = 0;
            textureMovieEncoder = new TextureMovieEncoder();
            textureMovieEncoder.setOnVideoEncodeListener(new OnVideoEncodeListener() {
                @Override
                public void onPrepared(boolean isSuccess) {
                    if (onVideoRecorderStateListener != null) {
                        onVideoRecorderStateListener.onVideoRecorderStarted(isSuccess);
                    }
                    videoRecordIsStart = true;
                }

                @Override
                public void onStopped(boolean isSuccess) {
                    BZLogUtil.d(TAG, "videoRecordIsStop");
                    synchronized (VideoRecorderMediaCodec1.this) {
                        videoRecordIsStop = true;
                        // With audio off there is no second callback to wait for, so the video
                        // stop alone finishes the session.
                        if (audioRecordIsStop || !needAudio) {
                            handleStopRecord();
                        }
                    }
                    videoRecordIsStart = false;

                }
            });

            glThreadId = Thread.currentThread().getId();
            isFirstFrame = true;
            // Captured on the calling GL thread so the encoder can share this context and read its
            // textures.
            lastEglContext = EGL14.eglGetCurrentContext();
            BZFileUtils.createNewFile(outputPath);

            //创建录制音频编制器
            audioRecorder = new VideoRecorderNative1();

            //同步编码：编码出的视频包直接交给audioRecorder
            setSynEncode(true);
            // The native recorder is started before the packet listener is set and before the
            // encoder starts, so it is ready when the first packet arrives.
            startRecordAudio(outputPath);

            textureMovieEncoder.setOnVideoPacketAvailableListener(new OnVideoPacketAvailableListener() {
                @Override
                public void onVideoPacketAvailable(byte[] buffer, long size, long pts) {
                    // Packets that arrive after mRecording turns false are dropped.
                    if (audioRecorder != null && mRecording) {
                        if (synEncode) {
                            audioRecorder.addVideoPacketData(buffer, size, pts);
                        } else {
                            // The buffer is allocated once and then copied into on later packets.
                            if (encodeVideoPacket == null) {
                                encodeVideoPacket = new VideoPacket(buffer, size, pts);
                            } else {
                                encodeVideoPacket.copy(buffer, size, pts);
                            }

                            videoPacketHandle.sendEmptyMessage(0);
                        }
                    }
                }
            });
            textureMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(mRecordWidth, mRecordHeight, (int) getBitRate(bitrateRatio), lastEglContext, needFlipVertical));
            startTime = System.currentTimeMillis();
            // Set last, so updateTexture ignores frames until the encoder has been started.
            mRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            BZLogUtil.e(TAG, e);
        }
    }

    /**
     * Configures the native recorder to match this recorder's sizes and rotation and to accept
     * ready-encoded packets from MediaCodec rather than raw frames, then starts it on the same
     * output path.
     */
    private void startRecordAudio(String outputPath) {
        audioRecorder.clearRecordItem();
        audioRecorder.setPreviewWidth(getPreviewWidth());
        audioRecorder.setPreviewHeight(getPreviewHeight());
        audioRecorder.setRecordWidth(getRecordWidth());
        audioRecorder.setRecordHeight(getRecordHeight());
        audioRecorder.setVideoRotate(videoRotate);
        audioRecorder.setVideoRate(30);
        audioRecorder.setSynEncode(true);
        audioRecorder.setNeedFlipVertical(true);
        audioRecorder.setRecordPixelFormat(BZMedia.PixelFormat.YV12);
        audioRecorder.setNeedAudio(needAudio);
        audioRecorder.setAllFrameIsKey(false);
        audioRecorder.setAvPacketFromMediaCodec(true);
        audioRecorder.setBitrateMode(bitrateMode);
        audioRecorder.setCrf(crf);
        audioRecorder.setQp(qp);
        audioRecorder.setOnVideoRecorderStateListener(new OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean isSuccess) {

            }

            @Override
            public void onVideoRecorderStopped(List<RecorderItem> recorderItemList, boolean isSuccess) {
                BZLogUtil.d(TAG, "audioRecordIsStop");
                // The listener is detached so a repeated stop notification cannot set the flag
                // again for a session that has already finished.
                if (audioRecorder != null) {
                    audioRecorder.setOnVideoRecorderStateListener(null);
                }
                synchronized (VideoRecorderMediaCodec1.this) {
                    audioRecordIsStop = true;
                    if (videoRecordIsStop) {
                        handleStopRecord();
                    }
                }
            }
        });

        audioRecorder.setOnRecordPCMListener(new OnRecordPCMListener() {
            @Override
            public byte[] onRecordPCM(byte[] buffer) {
                // PCM is withheld (null instead of the buffer) until the video encoder reports
                // prepared and while recording is off, which keeps audio from running ahead of
                // video.
                if (!videoRecordIsStart || !mRecording) {
                    return null;
                }

                // The newest list entry gets the native recorder's running time on each audio
                // buffer, so its duration follows the audio clock.
                if (!recorderItemList.isEmpty()) {
                    recorderItemList.get(recorderItemList.size() - 1).setVideoRecordTime(audioRecorder.getRecordTime());
                }
                if (onRecordPCMListener != null) {
                    return onRecordPCMListener.onRecordPCM(buffer);
                }
                return buffer;
            }
        });
        audioRecorder.startRecordInner(outputPath);
    }

    @Override
    public void stopRecord() {
        mRecording = false;
        BZLogUtil.v(TAG, "stopRecord 主动调用");
        stopAll();
    }

    @Override
    public void destroyRecoder() {
        // Clears pending work and ends the packet thread; any recording should already be stopped,
        // because this method does not stop the encoders.
        handler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
        videoPacketHandle.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the encoder before the native recorder, so the last packets can still be handed over
     * before its own stop begins.
     */
    private void stopAll() {
        try {
            mRecording = false;
            if (textureMovieEncoder != null) {
                textureMovieEncoder.stopRecording();
                textureMovieEncoder = null;
            }
            if (audioRecorder != null) {
                audioRecorder.stopRecord();
                audioRecorder = null;
            }
            long endTime = System.currentTimeMillis();
            long allTime = endTime - startTime;
            // Average rate is frames times 1000 over elapsed milliseconds; for example, 300 frames
            // in 10000 ms logs 30.
            BZLogUtil.e(TAG, "videoFrameCount=" + videoFrameCount + "--总录制时间=" + allTime + "--平均帧率=" + (videoFrameCount * 1000f / allTime));
        } catch (Exception e) {
            BZLogUtil.e(TAG, e);
        }

    }

    @Override
    public void updateTexture(int textureId) {
        super.updateTexture(textureId);
        if (!mRecording) return;

        // Invalid texture ids are skipped so the encoder never samples a deleted texture.
        if (!GLES20.glIsTexture(textureId)) {
            BZLogUtil.e(TAG, "updateTexture !glIsTexture textureId=" + textureId);
            return;
        }
        if (textureMovieEncoder != null) {
            EGLContext eglContext = EGL14.eglGetCurrentContext();
            if (eglContext == null) return;
            // When the caller's GL context changes, the encoder is re-pointed to the new one so it
            // can keep reading the shared texture.
            if (lastEglContext == null || !lastEglContext.equals(eglContext)) {
                lastEglContext = eglContext;
                BZLogUtil.e(TAG, "EglContext Changed updateRenderHandler");
                textureMovieEncoder.updateSharedContext(eglContext);
            }
            if (recordFromCamera) {
                long now = System.currentTimeMillis();
                // Camera frames are throttled: with frameDuration 33 ms, a frame arriving 20 ms
                // after the last accepted one is skipped, and one arriving at 40 ms is encoded.
                if (disableFrameRate || now - lastUpdateTextureTime >= frameDuration) {
                    textureMovieEncoder.setTextureId(textureId);
                    // Checked again because stopRecord may run on another thread between the first
                    // check and here.
                    if (!mRecording) return;
                    textureMovieEncoder.frameAvailable();

                    videoFrameCount++;
                    lastUpdateTextureTime = now;
                }
            } else {
                // Frames that do not come from the camera are all encoded with no throttling.
                textureMovieEncoder.setTextureId(textureId);
                textureMovieEncoder.frameAvailable();

                videoFrameCount++;
            }
        }
    }

    /**
     * Runs once per session after both halves have stopped; it reports success to the listener,
     * then resets the stop flags.
     */
    private void handleStopRecord() {
        BZLogUtil.w(TAG, "---handleStopRecord---");
        if (null != onVideoRecorderStateListener) {
            onVideoRecorderStateListener.onVideoRecorderStopped(recorderItemList, true);
        }
        videoRecordIsStop = false;
        audioRecordIsStop = false;

        // With audio off, the file is remuxed by ffmpeg into a temporary file without an audio
        // track (-an), with the video stream copied rather than re-encoded. The temporary file
        // then replaces the recording.
        if (!needAudio) {
            final String dstPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + System.nanoTime() + ".mp4";
            String commod = String.format("ffmpeg -i %s -an -y -vcodec copy %s", recordPath, dstPath);
            File fileOrg = new File(recordPath);
            if (fileOrg.exists()) {
                BZFileUtils.createNewFile(dstPath);
                BZMedia.executeFFmpegCommand(commod, new BZMedia.OnActionListener() {
                    @Override
                    public void success() {
                        // The original is deleted first so the rename can take its path; if the
                        // rename fails, only the temporary file remains.
                        BZFileUtils.deleteFile(recordPath);
                        boolean ret = BZFileUtils.renameFile(dstPath, recordPath);
                        BZLogUtil.d(TAG, "重命名成功 ret=" + ret);
                    }

                    @Override
                    public void fail() {
                        BZLogUtil.e(TAG, "重命名失败");
                    }

                    @Override
                    public void progress(float progress) {

                    }
                });
            }
        }
    }
}
