/*
 * Static helpers that query media files through NativeMediaEditor. getVideoSize, getVideoFPS and
 * getVideoPtsInfo return zeroed or empty results for a null or empty path without calling native
 * code. getMediaDuration and detectAudioEncoderType pass the path through unchecked.
 */
package com.cydelor.codecsdk.ffmpeg.util;

import android.graphics.Point;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;
import com.cydelor.common.utils.Logger;
import com.cydelor.nativecodec.NativeMediaEditor;

public class FFmpegUtil {
    private static final String TAG = "FFmpegUtil";

    public static void initFFmpeg() {
        NativeMediaEditor.initFFMpeg();
    }

    public static Point getVideoSize(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return new Point(0, 0);
        }
        int[] wh = new int[2];
        // wh is read as width, then height, and any entry the native call leaves unwritten stays
        // 0.
        NativeMediaEditor.getVideoSize(videoPath, wh);
        return new Point(wh[0], wh[1]);
    }

    public static float getVideoFPS(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return 0F;
        }
        return NativeMediaEditor.getVideoFPS(videoPath);
    }

    public static long getMediaDuration(String mediaPath) {
        return NativeMediaEditor.getMediaDuration(mediaPath);
    }

    public static int detectAudioEncoderType(String mediaPath) {
        return NativeMediaEditor.detechAudioCodecID(mediaPath);
    }

    public static VideoPtsInfo getVideoPtsInfo(String videoPath) {
        VideoPtsInfo info = new VideoPtsInfo();
        if (TextUtils.isEmpty(videoPath)) {
            return info;
        }
        // On failure the error is logged, but info is still logged and returned as filled so far.
        if (!NativeMediaEditor.getVideoPtsInfo(videoPath, info)) {
            Logger.error(TAG, "getVideoPtsInfo error");
        }
        Logger.info(TAG, "ptsInfo: " + info.toString());
        return info;
    }
}
