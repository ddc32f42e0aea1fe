/*
 * Converts 16-bit PCM between short arrays and little-endian byte arrays, low byte first.
 */
package com.cydelor.voice.soundutil;

import android.os.Environment;

public class PcmConverter {

    public static String storagePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * 将 PCM short 数据转为小端 byte 数组
     *
     * @return byte[]
     */
    public static byte[] toBytes(short[] audioShorts) {
        //to turn shorts to bytes
        byte[] audioBytes = new byte[audioShorts.length * 2];
        for (int i = 0, s = 0; i < audioShorts.length; i++) {
            audioBytes[s++] = (byte) (audioShorts[i] & 0x00FF);
            // Masking with 0xFF00 and then shifting keeps the high byte; for example, 0x1234 is
            // written as 0x34, 0x12.
            audioBytes[s++] = (byte) ((audioShorts[i] & 0xFF00) >> 8);
        }

        return audioBytes;
    }
    /**
     * 将小端 byte 数组转为 PCM short 数据
     *
     * @return short[]
     */
    public static short[] toShorts(byte[] pcmBytes) {
        if (pcmBytes == null) {
            return null;
        }
        // Integer division drops a trailing odd byte, so a 5-byte input yields 2 samples.
        int length = pcmBytes.length / 2;
        short[] audioShorts = new short[length];
        for (int i = 0; i < length; i++) {
            // The shift keeps the high byte's sign, while the 0xff mask stops the low byte's sign
            // bits from overwriting it; for example, bytes 0xFF, 0x7F give 0x7FFF.
            int s1 = pcmBytes[i * 2 + 1] << 8;
            int s2 = pcmBytes[i * 2 + 0] & 0xff;
            audioShorts[i] = (short) (s1 | s2);
        }
        return audioShorts;
    }
}
