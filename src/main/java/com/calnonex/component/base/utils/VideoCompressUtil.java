/*
 * Shrinks a video so its shorter edge fits a given limit, and writes the result as an MP4 under
 * the app's files directory. compressVideo reads width, height and rotation through a
 * MediaMetadataRetriever and swaps the edges for rotated videos. It then scales the size down to
 * the limit in steps of 16 and, only when the size changed, builds a timestamped output path and
 * hands the job to a MediaCodec transcoder. The result is the input path when no resize is needed,
 * the new path on success, and null when transcoding fails or leaves no output.
 */
package com.calnonex.component.base.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.Logger;
import com.cydelor.mediacodeclib.bean.TranscodeParam;
import com.cydelor.mediacodeclib.listener.IVideoComposeListener;
import com.cydelor.mediacodeclib.transcode.ASyncMediaCodecTransCoder;
import com.cydelor.mediacodeclib.transcode.SyncMediaCodecTransCoder;
import com.calnonex.component.base.utils.media.VideoInfo;

import java.io.File;

public final class VideoCompressUtil {

    private static final String TAG = "VideoEditUtil";

    /**
     * The limit applies to the shorter edge of the frame as displayed. A file whose metadata
     * cannot be read comes back as 0x0, which already fits, so the input path is returned
     * untouched.
     */
    public static String compressVideo(Context context, String videoPath, int screenWidth) {
        VideoInfo videoInfo = getVideoInfo(context, videoPath);
        Point videoSize = getRotatedSize(videoInfo);
        Point outputSize = fitSizeToLimit(videoSize, screenWidth);
        Log.d(TAG, "Compress video size done. previous=" + videoSize + ", processed=" + outputSize);
        // fitSizeToLimit returns its own argument when nothing changes, so this equality means no
        // transcode is needed.
        if (outputSize.equals(videoSize)) {
            return videoPath;
        }
        String outputPath = buildCompressPath(context, outputSize);
        // The parent is cut at the last slash of the built path, so the video/temp folder exists
        // before the transcoder writes into it.
        File parentDir = new File(outputPath.substring(0, outputPath.lastIndexOf("/")));
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        boolean succeed = transcode(videoPath, outputSize, videoInfo.rotation, outputPath);
        if (!succeed) {
            Log.e(TAG, "Compress failed!");
            return null;
        }
        return outputPath;
    }


    /**
     * The path is files/video/temp/compress_<width>_<height>_<millis>.mp4, so outputs of the same
     * size get different names unless two are built in the same millisecond.
     */
    public static String buildCompressPath(Context context, Point videoSize) {
        return context.getFilesDir().getAbsolutePath() +
                "/video" +
                File.separator +
                "temp" +
                File.separator +
                "compress_" +
                videoSize.x +
                "_" +
                videoSize.y +
                "_" +
                System.currentTimeMillis() +
                ".mp4";
    }

    /**
     * Make sure the output size can fit in the screen
     */
    public static Point fitSizeToLimit(Point size, int limit) {
        // Only the shorter edge is compared. For 1080x1920 with a limit of 720, the short edge
        // 1080 is over, so it is pinned to 720 and the long edge follows the aspect ratio:
        // 720*1920/1080 = 1280.
        int smallEdge = Math.min(size.x, size.y);
        if (smallEdge <= limit) {
            Log.d("CompressVideo", "Screen width " + limit);
            return size;
        } else {
            Point renderSize = new Point();
            if (size.x > size.y) {
                renderSize.y = limit;
                renderSize.x = (int) (renderSize.y * size.x * 1.0f / size.y);
            } else {
                renderSize.x = limit;
                renderSize.y = (int) (renderSize.x * size.y * 1.0f / size.x);
            }
            // Both edges are then rounded down to a multiple of 16, which can bend the aspect
            // ratio slightly: 1000x1500 at limit 700 becomes 700x1050 and then 688x1040.
            renderSize.x = renderSize.x / 16 * 16;
            renderSize.y = renderSize.y / 16 * 16;
            return renderSize;
        }
    }

    /**
     * A rotation of 90 or 270 swaps the edges, so a 1920x1080 stream tagged 90 is treated as
     * 1080x1920; 0 and 180 keep the stored order.
     */
    public static Point getRotatedSize(VideoInfo videoInfo) {
        int x = videoInfo.width, y = videoInfo.height;
        if (videoInfo.rotation % 180 != 0) {
            y = videoInfo.width;
            x = videoInfo.height;
        }
        return new Point(x, y);
    }

    /**
     * Each field that is missing or empty in the metadata reads as 0, and a source that cannot be
     * opened gives 0 for all four.
     */
    public static VideoInfo getVideoInfo(Context context, String videoPath) {
        MediaMetadataRetriever retriever = createRetriever(context, videoPath);
        if (retriever == null) {
            return new VideoInfo(0, 0, 0, 0);
        }

        int width, height, duration, rotation;
        String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        rotation = !TextUtils.isEmpty(rotationStr) ? Integer.parseInt(rotationStr) : 0;

        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        width = !TextUtils.isEmpty(widthStr) ? Integer.parseInt(widthStr) : 0;

        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        height = !TextUtils.isEmpty(heightStr) ? Integer.parseInt(heightStr) : 0;

        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        duration = !TextUtils.isEmpty(durationStr) ? Integer.parseInt(durationStr) : 0;

        // The retriever is released once all four values are read, and an IOException from release
        // is ignored.
        try { retriever.release(); } catch (java.io.IOException ignored) { }
        return new VideoInfo(width, height, duration, rotation);
    }

    /**
     * Paths that do not start with a slash are opened as asset names, and absolute paths as files.
     * Any failure releases the retriever and returns null, so callers must check for null.
     */
    public static MediaMetadataRetriever createRetriever(Context context, String videoPath) throws IllegalArgumentException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (!videoPath.startsWith("/")) {
                AssetFileDescriptor afd = context.getAssets().openFd(videoPath);
                try {
                    mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The asset descriptor is closed whether or not setDataSource succeeded.
                    try { afd.close(); } catch (java.io.IOException ignored) { }
                }
            } else {
                mmr.setDataSource(context, Uri.fromFile(new File(videoPath)));
            }
            return mmr;
        } catch (Exception e) {
            e.printStackTrace();
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return null;
        }
    }

    /**
     * Success needs both a true result from the transcoder and a non-empty file at destPath; any
     * exception from the transcoder counts as failure.
     */
    public static boolean transcode(String srcPath, Point size, int rotation, String destPath) {
        boolean succeed = true;
        Logger.log(TAG, "Compress to size=" + size + ", to=" + destPath);
        long startTime = System.currentTimeMillis();
        final TranscodeParam param = new TranscodeParam.TranscodeParamBuilder()
                .withSrcPath(srcPath)
                .withDstPath(destPath)
                .withOutputWidth(size.x)
                .withOutputHeight(size.y)
                .withBitrate(-1)
                .withNeedDealWithRotation(false)
                .withRemoveAudio(false)
                .build();
        final IVideoComposeListener listener = new IVideoComposeListener() {

        };
        try {
            // API 21 and above use the asynchronous transcoder, and older versions the synchronous
            // one.
            if (Build.VERSION.SDK_INT >= 21) {
                succeed = new ASyncMediaCodecTransCoder().transcodeVideo(param, listener);
            } else {
                succeed = new SyncMediaCodecTransCoder().transcodeVideo(param, listener);
            }
        } catch (Exception e) {
            succeed = false;
            e.printStackTrace();
        }
        Logger.log(TAG, "transcode done.");
        if (!succeed) {
            Logger.log(TAG, "Compress syn done.");
        }
        int ret = succeed ? 0 : -1;
        Logger.d(TAG, "Compress cost time:" + (System.currentTimeMillis() - startTime) + ", ret=" + ret);
        if (ret != 0) {
            Logger.log(TAG, "Compress error: " + ret);
        } else {
            File outputFile = new File(destPath);
            ret = outputFile.exists() && outputFile.length() > 0 ? 0 : -1;
        }
        Logger.log(TAG, "Compress done: " + ret);
        return ret == 0;
    }

}
