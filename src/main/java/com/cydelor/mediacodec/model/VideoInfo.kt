/*
 * What the frame decoder knows of a video before decoding: its size, duration in milliseconds,
 * frame rate and rotation in degrees, as read from its metadata by BitmapConverter.readVideoInfo.
 */
package com.cydelor.mediacodec.model

class VideoInfo {
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var duration: Long = 0
    /** Frames per second; 30 when the metadata has none, so frame times never divide by zero. */
    @JvmField var frameRate: Int = 30
    @JvmField var rotation: Int = 0
}
