/*
 * Records GL texture frames into video segments through a VideoRecorderBase. startRecord stores
 * the output path and arms state 1. The next renderFrame configures the native recorder, starts a
 * new file and begins a 50 ms progress poll on the main looper. Later frames only push textures.
 * stopRecord sets state 3 and stops the native recorder. Its stopped callback, run on the main
 * thread, adds the finished segment's duration to the list and reports the file path. Recording
 * length is the sum of finished segments plus the current one, checked against a static maximum.
 */
package com.cydelor.video.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.recorder.OnRecordPCMListener;
import com.cydelor.bzmedia.recorder.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.callback.FrameCallback;
import com.cydelor.common.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MpegRecorder implements VideoRecorder {

    protected long currentDuration = 0;
    protected long segmentsDuration;
    /**
     * Static, so setMaxDuration on any instance changes the limit for all instances. It is
     * compared with values from recorder.getRecordTime().
     */
    protected static long maxDuration = 20000;
    protected Context appContext;
    protected int screenWidth;
    protected int screenHeight;
    protected VideoRecorderBase recorder;
    protected String videoPath = null;
    protected RecordListener listener;
    protected FrameCallback textureProcessor;
    protected List<Long> segmentDurations = new ArrayList<>();

    /**
     * Zero means not yet computed. renderFrame fills it in on the first frame that passes its
     * state checks.
     */
    protected int maxVideoSize = 0;
    /**
     * At the default of 1, renderFrame turns off the recorder's frame-rate control.
     */
    private float recordSpeed = 1;
    // 1: ready to start, 2: recording, 3: stopped, 4: idle
    protected int state = 4;

    /**
     * The screen size is read once here in pixels and later used to choose the maximum video size.
     */
    public MpegRecorder(Context context) {
        this.appContext = context.getApplicationContext();
        screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * call before start record
     */
    protected void initRecorder() {
        // Called lazily from renderFrame whenever recorder is null. The pcm and error listeners
        // are read at this moment, so setting them later does not reach an already built recorder.
        recorder = VideoRecorderBuild.build1();
        recorder.setOnRecorderErrorListener(errorListener);
        recorder.setOnRecordPCMListener(pcmListener);
        recorder.setNeedFlipVertical(false);
        recorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean b) {
                // On a failed start, the recorder is stopped, released and set to null, so the
                // next renderFrame builds a fresh one through initRecorder.
                if (!b) {
                    BZLogUtil.d("MpegRecorderBase", "onVideoRecorderStarted fail restart");
                    recorder.stopRecord();
                    recorder.release();
                    recorder = null;
                }
            }

            @Override
            public void onVideoRecorderStopped(final List<RecorderItem> recorderItems, final boolean b) {
                BZLogUtil.e("MpegRecorderBase", "onVideoRecorderStopped");
                // The work is posted to the main-looper handler, so segment bookkeeping and
                // listener calls run on the same thread as the progress poll.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int size = recorderItems.size();
                        int index = size - 1;
                        if (index >= 0) {
                            // The last item is fetched from the recorder by index rather than from
                            // the passed list, and the passed list is then cleared.
                            RecorderItem recordItem = recorder.getRecordItem(index);
                            recorderItems.clear();
                            if (null != listener) {
                                if (null != recordItem) {
                                    File segment = new File(recordItem.getVideoPath());
                                    // A segment counts only if its file exists and the stop
                                    // succeeded. Its duration is appended, for example segments of
                                    // 3000 and 5000 give segmentsDuration 8000, and
                                    // currentDuration is reset for the next segment.
                                    if (segment.exists() && b) {
                                        segmentDurations.add(currentDuration);
                                        segmentsDuration += currentDuration;
                                        currentDuration = 0;
                                        listener.onFinished(recordItem.getVideoPath());
                                    } else {
                                        listener.onFinished(null);
                                    }
                                } else {
                                    listener.onFinished(null);
                                }
                            }
                        } else {
                            if (null != listener) {
                                listener.onFinished(null);
                            }
                        }
                    }
                });
            }
        });
    }

    private long getTotalDuration() {
        return currentDuration + segmentsDuration;
    }

    @Override
    public void renderFrame(Context context, int texture, int width, int height, int frameRate) {
        if (null == recorder) {
            initRecorder();
        }
        // Only states 1 and 2 get past this check. The recorder is still created above, even for a
        // frame that is then dropped.
        if (getTotalDuration() >= maxDuration || state == 3 ||
                state == 4)
            return;
        if (maxVideoSize == 0) {
            VideoSize videoSize = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight);
            int videoWidth = videoSize.getVideoWidth();
            // The fitted width is capped at 720, so the shorter side of a recorded frame never
            // exceeds 720.
            maxVideoSize = videoWidth >= 720 ? 720 : videoWidth;
        }
        if (maxVideoSize != 0) {
            // The shorter side is clamped to maxVideoSize and the longer side is scaled with
            // integer division. For 1080x1920 with a limit of 720, height becomes 1920*720/1080 =
            // 1280 and width becomes 720.
            if (Math.min(width, height) > maxVideoSize) {
                if (width < height) {
                    height = height * maxVideoSize / width;
                    width = maxVideoSize;
                } else {
                    width = width * maxVideoSize / height;
                    height = maxVideoSize;
                }
            }
        }
        // The first frame after startRecord configures size, rate, bitrate, audio and speed, which
        // must all happen before startNewRecord. Message 13 then starts the progress poll.
        if (state == 1 && null != videoPath) {
            VideoSize localSize = new VideoSize(width, height);
            recorder.clearRecordItem();
            recorder.setPreviewWidth(localSize.width);
            recorder.setPreviewHeight(localSize.height);
            recorder.setRecordWidth(localSize.width);
            recorder.setRecordHeight(localSize.height);
            recorder.setNeedFlipVertical(false);
            recorder.setVideoRate(frameRate);
            // A speed within 0.01 of 1 counts as normal speed.
            if (Math.abs(recordSpeed - 1.0f) <= 0.01) {
                recorder.setDisableFrameRate(true);
            }
            recorder.setBitrateRatio(1);
            recorder.setBitrateMode(3);
            recorder.setNeedAudio(true);
            recorder.setRecordSpeed(recordSpeed);
            recorder.setAllFrameIsKey(false);
            recorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
            recorder.startNewRecord(videoPath);
            handler.sendEmptyMessage(13);
        }
        // Setting state 2 on every frame means the setup block above runs only once per
        // startRecord.
        state = 2;
        if (null != textureProcessor) {
            // The processor may return a different texture id, and that one is recorded instead of
            // the original.
            texture = textureProcessor.computeValue(texture, width, height);
        }
        // The start callback can set recorder to null, so this check guards the frame push.
        if (null != recorder) {
            recorder.updateTexture(texture);
        }
    }

    @Override
    public void startRecord(Context context, String videoPath, int mode) {
        // A null context or an empty path leaves state and path unchanged, so no recording is
        // armed.
        if (null == context || TextUtils.isEmpty(videoPath)) {
            Logger.d("MpegRecorderBase", "null==context||null==texture|| null == videoPath");
            return;
        }
        this.videoPath = videoPath;
        BZLogUtil.e("MpegRecorderBase", "startRecord");
        currentDuration = 0;
        // Resets the current segment, drops any pending progress poll and notifies the processor,
        // then arms state 1. Finished segments are kept, so a new segment adds to the total.
        state = 4;
        handler.removeMessages(13);
        if (null != textureProcessor) {
            textureProcessor.onFrameDone();
        }
        state = 1;
    }

    @Override
    public void stopRecord() {
        BZLogUtil.e("MpegRecorderBase", "stopRecord");
        // State 3 is set first, so frames arriving while the native recorder stops are dropped.
        // The final duration arrives through the stopped callback.
        state = 3;
        handler.removeMessages(13);
        if (null != recorder) {
            recorder.stopRecord();
        }
        if (null != textureProcessor) {
            textureProcessor.onFrameDone();
        }
    }

    @Override
    public void reset() {
        // Only the native recorder's items and the current duration are cleared. The segment list
        // and segmentsDuration are kept.
        if (null != recorder) {
            recorder.clearRecordItem();
        }
        currentDuration = 0;
        state = 4;
    }

    @Override
    public void cancelRecord() {
        // Only the native recorder is stopped. State and the progress poll are left as they are.
        if (null != recorder) {
            recorder.stopRecord();
        }
    }

    @Override
    public void removeLastSegment() {
        if (segmentDurations != null && segmentDurations.size() > 0) {
            // Only the stored duration is removed; no file is deleted. With segments [3000, 5000],
            // segmentsDuration drops from 8000 to 3000.
            Long segDuration = segmentDurations.remove(segmentDurations.size() - 1);
            segmentsDuration -= segDuration;
        }
        // Clamps the total at zero after a subtraction.
        if (segmentsDuration < 0) {
            segmentsDuration = 0;
        }
    }

    @Override
    public void clearSegments() {
        // The current segment's duration is left alone, so getTotalDuration can still be non-zero.
        segmentsDuration = 0;
        segmentDurations.clear();
    }

    @Override
    public void setMaxDuration(long maxDuration) {
        MpegRecorder.maxDuration = maxDuration;
    }

    @Override
    public long getMaxDuration() {
        return maxDuration;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isDurationReached() {
        return getTotalDuration() >= maxDuration;
    }

    @Override
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextureProcessor(FrameCallback textureProcessor) {
        this.textureProcessor = textureProcessor;
    }

    @Override
    public void setPcmListener(OnRecordPCMListener pcmListener) {
        // Takes effect only when initRecorder next runs.
        this.pcmListener = pcmListener;
    }

    private OnRecordPCMListener pcmListener;

    private OnRecorderErrorListener errorListener;

    /**
     * Message 13 polls recorder.getRecordTime() every 50 ms on the main looper. removeMessages
     * keeps at most one poll pending. Progress is reported only in state 2 and while below
     * maxDuration. The poll reschedules itself until startRecord or stopRecord removes it.
     * Returning false lets the Handler's own handleMessage run too.
     */
    protected Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    handler.removeMessages(13);
                    if (null != recorder) {
                        currentDuration = recorder.getRecordTime();
                        if (null != listener) {
                            if (currentDuration < maxDuration && state == 2) {
                                listener.onProgress(currentDuration);
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(13, 50);
                    break;
            }
            return false;
        }
    });

}
