package com.cydelor.nativecodec;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import java.lang.reflect.Method;

/**
 * Stand-in for the FFmpeg media editor's JNI facade (libbzffmpeg), which has no source here. It
 * answers the same queries from the platform's media APIs (MediaMetadataRetriever, MediaExtractor):
 * sizes, frame rates and durations read from the file's metadata, pts lists read sample by sample.
 */
public final class NativeMediaEditor {

    private NativeMediaEditor() {
    }

    /** The real library registers its codecs here; the platform APIs need no set-up. */
    public static void initFFMpeg() {
    }

    private static String metadata(String path, int key) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : (long) Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fills wh with the video's width and height; both stay 0 when the file can't be read. */
    public static void getVideoSize(String path, int[] wh) {
        wh[0] = (int) number(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        wh[1] = (int) number(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    /** Frames per second from the frame count and duration, 0 when either is unknown. */
    public static float getVideoFPS(String path) {
        long frames = number(metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
        long durationMs = getMediaDuration(path);
        return frames > 0 && durationMs > 0 ? frames * 1000f / durationMs : 0f;
    }

    /** Duration in milliseconds, 0 when the file can't be read. */
    public static long getMediaDuration(String path) {
        return number(metadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** FFmpeg's codec id of the first audio track: 86018 AAC, 86017 MP3, 0 none or other. */
    public static int detechAudioCodecID(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(mime)) {
                    return 86018;
                }
                if (MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime)) {
                    return 86017;
                }
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        return 0;
    }

    /**
     * Reports every video sample's pts (ms) and key flag to info, then finishes it, as the native
     * side does through its callbacks; false when the file has no readable video track.
     */
    public static boolean getVideoPtsInfo(String path, VideoPtsInfo info) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    track = i;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            Method add = VideoPtsInfo.class.getDeclaredMethod("addPtsDts", float.class, float.class, boolean.class);
            Method finish = VideoPtsInfo.class.getDeclaredMethod("notifyFinish");
            add.setAccessible(true);
            finish.setAccessible(true);
            while (extractor.getSampleTime() >= 0) {
                float ptsMs = extractor.getSampleTime() / 1000f;
                boolean key = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
                add.invoke(info, ptsMs, ptsMs, key);
                if (!extractor.advance()) {
                    break;
                }
            }
            finish.invoke(info);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }
}
