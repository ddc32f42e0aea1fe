/*
 * Checks the codec layer in four parts. CodecFactory picks the class for each engine constant. The
 * FF muxer and the factory's demuxer round-trip raw packets through a file. CodecManager pools
 * decoders by CodecKey. The MediaCodec video decoder stamps each frame with its output buffer's
 * timestamp. CodecManager is a shared singleton, and its test empties it at the end.
 */
package com.cydelor.codecsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.cydelor.codecsdk.base.audio.CodecFactory;
import com.cydelor.codecsdk.base.bean.Packet;
import com.cydelor.codecsdk.base.codec.VideoDecoder;
import com.cydelor.codecsdk.base.bean.TrackInfo;
import com.cydelor.codecsdk.base.codec.Demuxer;
import com.cydelor.codecsdk.base.codec.Muxer;
import com.cydelor.codecsdk.base.pool.CodecEntry;
import com.cydelor.codecsdk.base.pool.CodecKey;
import com.cydelor.codecsdk.base.pool.CodecManager;
import com.cydelor.codecsdk.ffmpeg.decode.FfmpegVideoDecoder;
import com.cydelor.codecsdk.ffmpeg.encode.FFmpegVideoEncoder;
import com.cydelor.codecsdk.ffmpeg.mux.FfmpegMuxer;
import com.cydelor.codecsdk.mediacodec.audio.AudioTrackRender;
import com.cydelor.codecsdk.mediacodec.buffer.OutputBuffer;
import com.cydelor.codecsdk.mediacodec.decode.MediaCodecVideoDecoder;
import com.cydelor.codecsdk.mediacodec.muxer.Mp4Muxer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CodecFactoryTest {

    @Test
    public void factoryMakesEachCodecOfTheNamedEngine() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(CodecFactory.createVideoDecoder(app, CodecFactory.DECODER_MC, 0) instanceof MediaCodecVideoDecoder);
        assertTrue(CodecFactory.createVideoDecoder(app, CodecFactory.DECODER_FF, 0) instanceof FfmpegVideoDecoder);
        assertTrue(CodecFactory.createMediaMuxer(app, CodecFactory.DECODER_MC) instanceof Mp4Muxer);
        assertTrue(CodecFactory.createMediaMuxer(app, CodecFactory.DECODER_FF) instanceof FfmpegMuxer);
        assertTrue(CodecFactory.createVideoEncoder(app, CodecFactory.DECODER_FF) instanceof FFmpegVideoEncoder);
        assertTrue(CodecFactory.createAudioRender(app, CodecFactory.DECODER_MC) instanceof AudioTrackRender);
    }

    @Test
    public void packetsMuxedToAFileAreDemuxedBack() {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(app.getCacheDir(), "packets.bin");
        Muxer muxer = CodecFactory.createMediaMuxer(app, CodecFactory.DECODER_FF);
        muxer.setOutputPath(Uri.fromFile(out));
        TrackInfo video = new TrackInfo(2);
        video.width = 4;
        video.height = 2;
        muxer.addTrack(video);
        muxer.start();
        for (int i = 0; i < 3; i++) {
            Packet packet = new Packet(2, 4);
            packet.getBuffer().put(new byte[] {(byte) i, 1, 2, 3});
            packet.setSize(4);
            muxer.writePacket(packet);
        }
        muxer.stop();
        // Three 4-byte packets make 12 bytes, so the file holds only the payloads, with no header
        // and no per-packet framing.
        assertEquals(12, out.length());

        Demuxer demuxer = CodecFactory.createMediaDemuxer(app);
        assertTrue(demuxer.setDataSource(out.getPath()));
        ByteBuffer buffer = ByteBuffer.allocateDirect(8);
        // Each read fills up to the 8-byte buffer: the first returns 8 (packets 0 and 1), the next
        // the remaining 4, then -1 at end of file; byte 4 is the first byte of packet 1, and the
        // type equals the track's 2.
        assertEquals(8, demuxer.readPacket(buffer, 0));
        assertEquals(2, demuxer.getType());
        assertEquals(1, buffer.get(4));
        assertEquals(4, demuxer.readPacket(buffer, 0));
        assertEquals(-1, demuxer.readPacket(buffer, 0));
        // seekTo(0) rewinds, so the first 8 bytes come back again.
        demuxer.seekTo(0);
        assertEquals(8, demuxer.readPacket(buffer, 0));
        demuxer.release();
    }

    @Test
    public void codecManagerReusesAReturnedCodecAndDropsAReleasedOne() {
        CodecManager manager = CodecManager.getInstance();
        CodecKey key = new CodecKey(0, 0);
        key.setMimeType("video/avc");
        CodecEntry first = manager.acquireCodec(key);
        // in use: a second decoder is made
        CodecEntry second = manager.acquireCodec(key);
        assertNotSame(first, second);
        manager.returnCodec(first);
        // A returned codec is handed out again instead of a new one being made.
        assertSame(first, manager.acquireCodec(key));
        // second is released while still acquired, so returning it afterwards does not put it back
        // in the pool; once first is taken again, the next acquire gets a new entry.
        manager.releaseCodec(second);
        manager.returnCodec(second);
        manager.returnCodec(first);
        assertSame(first, manager.acquireCodec(key));
        assertNotSame(second, manager.acquireCodec(key));
        // Empties the shared pool so other tests start without pooled codecs.
        manager.releaseAllCodecs(1000);
    }

    @Test
    public void surfaceDecoderFrameCarriesTheDecodedPts() throws Exception {
        VideoDecoder decoder = MediaCodecVideoDecoder.create(RuntimeEnvironment.getApplication(), 6);
        // handleOutputBuffer is reached through reflection with setAccessible and fed buffers as
        // if the codec had produced them; the third OutputBuffer argument, 40000 and then 80000,
        // is the timestamp each readFrame must report.
        Method handle = decoder.getClass().getDeclaredMethod("handleOutputBuffer", OutputBuffer.class, boolean.class);
        handle.setAccessible(true);
        handle.invoke(decoder, new OutputBuffer(null, 0, 40000, null), false);
        assertEquals(40000, decoder.readFrame().getTimestamp());
        handle.invoke(decoder, new OutputBuffer(null, 1, 80000, null), false);
        assertEquals(80000, decoder.readFrame().getTimestamp());
    }
}
