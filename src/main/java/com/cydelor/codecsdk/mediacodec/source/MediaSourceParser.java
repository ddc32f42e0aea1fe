/*
 * Opens a media Uri for one media type. prepare first loads metadata into a MediaInfo, then points
 * a Demuxer at the file path, then opens a MediaExtractor to pick a track and read its
 * MediaFormat. The extractor supplies only the track choice and format details; samples come from
 * the Demuxer through readSample, seekTo and getSampleTime. prepare must run before reading, and
 * stop cancels any read loop and releases both the extractor and the demuxer.
 */
package com.cydelor.codecsdk.mediacodec.source;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.bean.MediaInfo;
import com.cydelor.codecsdk.base.bean.VideoInfo;
import com.cydelor.codecsdk.base.codec.Demuxer;
import com.cydelor.codecsdk.base.util.CodecUtil;
import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.codecsdk.base.metadata.MediaMetadataUtil;
import com.cydelor.common.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Media Source Parser
 */
public final class MediaSourceParser {
    private static final String TAG = "MediaSourceParser";

    private final Context appContext;
    private final Demuxer sampleReader;

    private MediaFormat format;
    /**
     * Chooses the fuller video metadata load, which includes frame rate, over the basic one; it
     * must be set before prepare to matter.
     */
    private boolean needFrameRate = true;
    private int trackIndex;
    private MediaExtractor extractor;
    private String mime;

    private final MediaInfo mediaInfo;
    /**
     * Compared with the Demuxer's packet type in readSample to skip packets of other streams.
     */
    private int mediaType = 0;
    private volatile boolean cancelled = false;
    private boolean looping = false;

    public MediaSourceParser(Context context, int targetType) {
        this.trackIndex = -1;
        this.mime = "";

        this.appContext = context.getApplicationContext();
        this.sampleReader = CodecFactory.createMediaDemuxer(context);
        this.mediaType = targetType;
        this.mediaInfo = MediaInfo.create(mediaType);
    }

    public void prepare(Uri uri, String targetMime) {
        fillMediaInfo(uri);
        sampleReader.setDataSource(FileUtil.getPathFromUri(appContext, uri));
        parseTracks(uri, targetMime);
    }

    // media type 2 is video, 1 is audio
    private void fillMediaInfo(Uri uri) {
        if (mediaType == 2) {
            if (needFrameRate) {
                MediaMetadataUtil.loadVideoInfo(appContext, uri, (VideoInfo) mediaInfo);
            } else {
                MediaMetadataUtil.loadVideoInfoBasic(appContext, uri, (VideoInfo) mediaInfo);
            }
        } else if (mediaType == 1) {
            MediaMetadataUtil.loadAudioInfo(appContext, uri, (AudioInfo) mediaInfo);
        }
    }

    private void parseTracks(Uri uri, String targetMime) {
        int index = -1;
        float frameRate = 0.0f;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(appContext, uri, null);
            // Audio mimes go through the generic audio track search; other mimes need a track that
            // matches that exact mime.
            if (targetMime.startsWith("audio")) {
                index = CodecUtil.findAudioTrack(extractor);
            } else {
                index = CodecUtil.findTrackByMime(extractor, targetMime);
            }
            if (index >= 0) {
                extractor.selectTrack(index);
                format = extractor.getTrackFormat(index);

                mime = format.getString(MediaFormat.KEY_MIME);
                // The casts to VideoInfo and AudioInfo require that mediaInfo was created for the
                // same media type as the chosen track.
                if (CodecUtil.isVideoMime(mime)) {
                    frameRate = CodecUtil.getVideoFps(extractor, index);

                    // Frame rate from the metadata wins; the track's rate only fills it when the
                    // metadata gave none.
                    if (((VideoInfo) mediaInfo).frameRate <= 0 && frameRate > 0) {
                        ((VideoInfo) mediaInfo).frameRate = frameRate;
                    }
                }

                if (CodecUtil.isAudioMime(mime)) {
                    // getInteger and getLong throw when a key is absent from the format; that
                    // lands in the catch below, leaving the audio fields unset.
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    long duration = format.getLong(MediaFormat.KEY_DURATION);
                    int bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);

                    AudioInfo info = (AudioInfo) mediaInfo;
                    info.sampleRate = sampleRate;
                    info.channels = channels;
                    info.duration = duration;
                    info.bitrate = bitRate;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "internalPrepareVideo exception: " + e.toString());
        }
        // Set after the try, so a failure after a track was found still records it; -1 means no
        // track, which isPrepared reports as not prepared.
        trackIndex = index;
    }

    void releaseExtractor() {
        if (null != extractor) {
            try {
                extractor.release();
            } catch (Throwable e) {
                Logger.error(TAG, "releaseMediaExtractor exception: " + e.toString());
            }
        }
    }

    public void seekTo(long time) {
        if (null != sampleReader) {
            sampleReader.seekTo(time);
        }
    }

    // Reads samples until one of this parser's media type is read, the end is reached or it is stopped
    public int readSample(ByteBuffer inputBuffer, int offset) {
        int size = 0;
        boolean rewound = false;
        // Loops until a packet of this parser's type is read, the end is hit, or stop sets
        // cancelled; a call cancelled before reading returns 0. With looping, the first end in a
        // call seeks to 0 and reading goes on. A second end in the same call returns the negative
        // size, so a source lacking this type cannot spin forever.
        while (size >= 0 && !cancelled) {
            size = sampleReader.readPacket(inputBuffer, offset);
            // A looping source starts again from the beginning once at its end.
            if (size < 0 && looping && !rewound) {
                rewound = true;
                sampleReader.seekTo(0);
                size = 0;
                continue;
            }
            if (sampleReader.getType() == mediaType) {
                break;
            }
        }
        return size;
    }

    public long getSampleTime() {
        if (null != sampleReader) {
            return sampleReader.getPts();
        } else {
            return -1;
        }
    }

    public void reset() {
    }

    public void stop() {
        // cancelled is set first so that a readSample loop on another thread stops at its next
        // check.
        cancelled = true;
        releaseExtractor();
        if (null != sampleReader) {
            sampleReader.release();
        }
        trackIndex = -1;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public boolean isPrepared() {
        return extractor != null && trackIndex >= 0;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setNeedFrameRate(boolean needFrameRate) {
        this.needFrameRate = needFrameRate;
    }
}
