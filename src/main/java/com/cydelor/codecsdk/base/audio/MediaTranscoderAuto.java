/*
 * Checks a decode parameter set against the tracks of the input file, then runs one
 * MediaTranscodeTask for it and turns the task's callbacks into ProcessListener events with this
 * object as the source. isParamValid may downgrade a quality 3 request to 2 or 1, depending on
 * which tracks exist. stop cancels the task last started.
 */
package com.cydelor.codecsdk.base.audio;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.codec.MediaTask;
import com.cydelor.codecsdk.base.error.CodecError;
import com.cydelor.codecsdk.base.util.CodecUtil;
import com.cydelor.codecsdk.base.param.DecodeParam;
import com.cydelor.codecsdk.base.task.BaseTask;
import com.cydelor.codecsdk.base.task.MediaTranscodeTask;
import com.cydelor.common.utils.Logger;

class MediaTranscoderAuto extends MediaTask {

    private static final String TAG = "MediaTranscoderAuto";

    private MediaTranscodeTask transcoder;

    public MediaTranscoderAuto(Context context, int frameInterval) {
        super(context.getApplicationContext());
        // The frame interval is stored in frameCount and handed to each MediaTranscodeTask.
        this.frameCount = frameInterval;
    }

    @Override
    public void start(DecodeParam param, ProcessListener listener) {
        // Validation and any quality downgrade act on the result of copy(), which is what the task
        // receives.
        DecodeParam decodeParam = param.copy();
        if (!isParamValid(decodeParam)) {
            listener.onError(this, CodecError.GeneralError.invalidParam);
            return;
        }

        transcoder = new MediaTranscodeTask(context, frameCount, decodeParam);
        // Duration is read once, before running, and scales every progress value.
        final long duration = transcoder.getTrimmedDuration();
        transcoder.setListener(new BaseTask.TaskListener() {

            @Override
            public void onReady() {
                listener.onStart(MediaTranscoderAuto.this);
            }

            @Override
            public void onProgress(float progress) {
                // Percentage of the trimmed duration, capped at 100: duration 8000 with progress
                // 2000 gives 25; progress 9000 gives 100.
                float ratio = (progress / duration) > 1 ? 100f : progress / duration * 100;
                listener.onProgress(MediaTranscoderAuto.this, ratio);
            }

            @Override
            public void onCancelled() {
                listener.onCancel(MediaTranscoderAuto.this);
            }

            @Override
            public void onComplete() {
                listener.onFinish(MediaTranscoderAuto.this);
            }

            @Override
            public void onError(CodecError.ErrorInfo errorInfo) {
                listener.onError(MediaTranscoderAuto.this, errorInfo);
            }
        });

        transcoder.run();
    }

    @Override
    public void stop() {
        // Before the first start there is no task, and nothing happens.
        if (transcoder != null) {
            transcoder.cancel();
        }
    }

    private boolean isParamValid(DecodeParam param) {
        // Both paths are required; an empty or null one fails before the file is inspected.
        if (TextUtils.isEmpty(param.inputPath) || TextUtils.isEmpty(param.outputPath)) {
            Logger.warn(TAG, "srcPath or dstPath can not null");
            return false;
        }

        // Quality 2 needs valid video settings and a video track, and quality 1 needs an audio
        // track. Any value other than 1, 2 or 3 fails.
        if (param.quality == 2 && param.video.isValid() &&
            CodecUtil.hasVideoTrack(param.inputPath)) {
            return true;
        }

        if (param.quality == 1 && CodecUtil.hasAudioTrack(param.inputPath)) {
            return true;
        }

        // 音视频都有的情况
        if (param.quality == 3) {
            boolean hasVideo = CodecUtil.hasVideoTrack(param.inputPath);
            boolean hasAudio = CodecUtil.hasAudioTrack(param.inputPath);
            // Example: quality 3 on a file with audio but invalid video settings skips both video
            // checks and is rewritten to 1.
            if (hasVideo && hasAudio && param.video.isValid()) {
                return true;
            }

            // 只有视频的情况
            if (hasVideo && param.video.isValid()) {
                param.quality = 2;
                return true;
            }

            // 只有音频的情况
            if (hasAudio) {
                param.quality = 1;
                return true;
            }
        }

        return false;
    }
}
