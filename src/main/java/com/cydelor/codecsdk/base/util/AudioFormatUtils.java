package com.cydelor.codecsdk.base.util;

/**
 * AAC codec-specific data for a muxer.
 */
public final class AudioFormatUtils {

    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * The two-byte AudioSpecificConfig ("csd-0"): object type (1 AAC main, 2 LC...), sample rate
     * index and channel count.
     */
    public static byte[] buildCsd0(int profile, int sampleRate, int channels) {
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                index = i;
                break;
            }
        }
        return new byte[]{
                (byte) ((profile << 3) | (index >> 1)),
                (byte) (((index & 1) << 7) | (channels << 3))
        };
    }
}
