/*
 * Plays raw 16-bit PCM through an Android AudioTrack in streaming mode. initTrack must succeed
 * before the other methods do anything; until then the track is null and every control call is
 * skipped. Each control call catches and logs exceptions instead of throwing them.
 */
package com.cydelor.codecsdk.mediacodec.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.cydelor.codecsdk.base.bean.AudioInfo;
import com.cydelor.codecsdk.base.codec.AudioRender;
import com.cydelor.common.utils.Logger;

public final class AudioTrackRender extends AudioRender { // Audio Render by AudioTrack

    private AudioTrack track;

    public AudioTrackRender(Context context) {
        super(context);
    }

    private static int channelMask(int channels) {
        switch (channels) {
            case 1: return AudioFormat.CHANNEL_OUT_MONO;
            case 4: return AudioFormat.CHANNEL_OUT_QUAD;
            case 6: return AudioFormat.CHANNEL_OUT_5POINT1;
            case 8: return AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
            default: return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    @Override
    public boolean initTrack(AudioInfo trackInfo) {
        try {
            // The channel count is mapped to its matching output layout; other counts are
            // played as stereo.
            int channelConfig = channelMask(trackInfo.channels);
            // The buffer is the minimum size the platform reports. A negative error value here
            // makes the constructor throw, which is caught below so initTrack returns false.
            int bufferSize = AudioTrack.getMinBufferSize(trackInfo.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, trackInfo.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            return true;
        } catch (Exception e) {
            // Any failure leaves the previous track field as it was.
            return false;
        }
    }

    @Override
    public void write(byte[] buf) { //阻塞方法
        try {
            if (null != track) {
                // The whole array is written from offset 0, and the returned byte count is not
                // checked.
                track.write(buf, 0, buf.length);
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack write error: " + e.toString());
        }
    }

    @Override
    public void release() {
        try {
            if (null != track) {
                // The field is not cleared, so later calls reach a released AudioTrack and only
                // log the resulting exception.
                track.release();
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack release error: " + e.toString());
        }
    }

    @Override
    public void pause() {
        try {
            if (null != track) {
                track.pause();
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack pause error: " + e.toString());
        }
    }

    @Override
    public void play() {
        try {
            if (null != track) {
                track.play();
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack play error: " + e.toString());
        }
    }

    @Override
    public void stop() {
        try {
            if (null != track) {
                track.stop();
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack stop error: " + e.toString());
        }
    }

    @Override
    public void flush() {
        try {
            if (null != track) {
                // Discards queued audio that has not yet been played.
                track.flush();
            }
        } catch (Exception e) {
            Logger.error("AudioRenderAT", "AudioTrack stop error: " + e.toString());
        }
    }

    @Override
    public void setVolume(float l, float r) {
        if (null != track) {
            // This call is not inside a try, so an exception from setStereoVolume propagates to
            // the caller.
            track.setStereoVolume(l, r);
        }
    }

}
