package com.cydelor.codecsdk.ffmpeg.encode;

/**
 * Encoder settings handed to the native encoder's prepare; the native side reads these fields by
 * name.
 */
class Param {
    int videoBitrate;
    int videoBitrateMode;
    float frameRate;
    int srcWidth;
    int srcHeight;
    int audioBitrate;
    int sampleRate;
    int channels;
}
