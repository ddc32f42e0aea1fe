/*
 * Uses Robolectric's shadow metadata retriever and media extractor to register a video's width,
 * height, duration and rotation. It also registers two tracks, audio first and video second. The
 * first test checks that ImageFrameDecoder copies that metadata into videoInfo after setDataSource
 * and startDecoder. The second works BitmapConverter's frame-time helpers and its bitmap-to-NV21
 * conversion through small numbers.
 */
package com.cydelor.mediacodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.cydelor.mediacodec.decoder.ImageFrameDecoder;
import com.cydelor.mediacodec.util.BitmapConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ImageFrameDecoderTest {

    @Test
    public void readsTheVideoInfoAndStartsADecoderForItsVideoTrack() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/template.mp4");
        // Shadow metadata and tracks are keyed by this DataSource, so the decoder must open the
        // same URI for the shadows to answer.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[16]);
        // The audio track is added first, so a decoder that simply took track 0 would get audio.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[16]);

        ImageFrameDecoder decoder = new ImageFrameDecoder(context);
        decoder.setDataSource(uri);
        decoder.startDecoder();

        assertEquals(320, decoder.videoInfo.width);
        assertEquals(240, decoder.videoInfo.height);
        // The duration comes back as the 2000 registered in the metadata.
        assertEquals(2000, decoder.videoInfo.duration);
        assertEquals(90, decoder.videoInfo.rotation);
    }

    @Test
    public void picksTheNearestSampleWithinTheDurationAndConvertsBitmapsToNv21() {
        // With samples at 0 and 40 000, a target of 30 000 is nearer the later one. 20 000 lies
        // exactly between them and resolves to the earlier.
        assertEquals(40_000, BitmapConverter.INSTANCE.interpolateTime(0, 40_000, 30_000));
        assertEquals(0, BitmapConverter.INSTANCE.interpolateTime(0, 40_000, 20_000));
        // A time past the 2 000 000 duration is held to the duration, and a negative time is held
        // to 0.
        assertEquals(2_000_000, BitmapConverter.INSTANCE.toFrameTime(5_000_000, 2_000_000));
        assertEquals(0, BitmapConverter.INSTANCE.toFrameTime(-1, 2_000_000));

        Bitmap white = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // NV21 holds a full-size luma plane of 4 * 2 = 8 bytes, then interleaved V and U at
        // quarter resolution, 2 pairs = 4 bytes: 12 bytes in all.
        byte[] nv21 = BitmapConverter.INSTANCE.convert(white, 4, 2);
        // White gives luma 235, the top of video range, and neutral chroma 128.
        assertArrayEquals(new byte[] {(byte) 235, (byte) 235, (byte) 235, (byte) 235,
                (byte) 235, (byte) 235, (byte) 235, (byte) 235,
                (byte) 128, (byte) 128, (byte) 128, (byte) 128}, nv21);
        // A null bitmap yields null rather than an exception.
        assertNull(BitmapConverter.INSTANCE.convert(null, 4, 2));
    }
}
