package com.cydelor.bzmedia.recorder;

/**
 * Stand-in for the BZMedia SDK's PCM hook: sees each recorded audio buffer and returns the one to
 * encode.
 */
public interface OnRecordPCMListener {
    byte[] onRecordPCM(byte[] pcm);
}
