package com.cydelor.codecsdk.mediacodec.exception;

/**
 * A MediaCodec failed to configure or start; the message carries the platform's reason.
 */
public class MediaCodecConfigException extends Exception {
    public MediaCodecConfigException(String message) {
        super(message);
    }
}
