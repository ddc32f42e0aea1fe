package com.cydelor.bzmedia;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Stand-in for the BZMedia SDK's Java facade over its FFmpeg library, which has no source here.
 * The edits it is asked for are done with the platform's MediaExtractor and MediaMuxer: a clip
 * copies the samples in its time range, closing a video's audio copies its video track alone.
 */
public final class BZMedia {

    public enum PixelFormat {
        TEXTURE,
        YV12
    }

    public interface OnActionListener {
        void success();

        void fail();

        void progress(float progress);
    }

    private static boolean debug;

    private BZMedia() {
    }

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
    }

    /** Duration in milliseconds, 0 when the file can't be read. */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies the audio between startMs and endMs into outPath; 0 on success, -1 on failure. */
    public static int clipAudio(String inPath, String outPath, long startMs, long endMs) {
        return copyTracks(inPath, outPath, "audio/", startMs * 1000, endMs * 1000) ? 0 : -1;
    }

    /** Writes inPath's video without its audio to outPath. */
    public static void closeVideoAudio(String inPath, String outPath, OnActionListener listener) {
        boolean ok = copyTracks(inPath, outPath, "video/", 0, Long.MAX_VALUE);
        if (listener != null) {
            if (ok) {
                listener.progress(1f);
                listener.success();
            } else {
                listener.fail();
            }
        }
    }

    private static boolean copyTracks(String inPath, String outPath, String mimePrefix, long startUs, long endUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inPath);
            int track = -1;
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    track = i;
                    format = f;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(format);
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (size < 0 || time > endUs) {
                    break;
                }
                info.set(0, size, time - startUs, extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                if (!extractor.advance()) {
                    break;
                }
            }
            muxer.stop();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
