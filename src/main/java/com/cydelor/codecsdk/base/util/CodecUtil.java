package com.cydelor.codecsdk.base.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.cydelor.common.utils.Logger;

/**
 * Track lookups on a MediaExtractor and quick checks of what a media file holds.
 */
public final class CodecUtil {
    private static final String TAG = "CodecUtil";

    public static boolean isVideoMime(String mime) {
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isAudioMime(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    private static String mimeOf(MediaExtractor extractor, int index) {
        return extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME);
    }

    /** Index of the first audio track, or -1. */
    public static int findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (isAudioMime(mimeOf(extractor, i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first track whose mime starts with mime ("video/" matches any video), or -1. */
    public static int findTrackByMime(MediaExtractor extractor, String mime) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String trackMime = mimeOf(extractor, i);
            if (trackMime != null && trackMime.startsWith(mime)) {
                return i;
            }
        }
        return -1;
    }

    /** The track's frame rate from its format, 0 when the format has none. */
    public static float getVideoFps(MediaExtractor extractor, int index) {
        MediaFormat format = extractor.getTrackFormat(index);
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            try {
                return format.getInteger(MediaFormat.KEY_FRAME_RATE);
            } catch (ClassCastException e) {
                return format.getFloat(MediaFormat.KEY_FRAME_RATE);
            }
        }
        return 0;
    }

    public static boolean hasVideoTrack(String path) {
        return hasTrack(path, "video/");
    }

    public static boolean hasAudioTrack(String path) {
        return hasTrack(path, "audio/");
    }

    private static boolean hasTrack(String path, String mime) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return findTrackByMime(extractor, mime) >= 0;
        } catch (Exception e) {
            Logger.error(TAG, "hasTrack " + mime + " failed: " + e);
            return false;
        } finally {
            extractor.release();
        }
    }
}
