package com.cydelor.render.provider;

/**
 * The optional video decoder provider.
 */
public interface IVideoProvider {

    /**
     * Open a video resource and init decoder.
     *
     * @param path Video path.
     */
    void initDecoder(String path);

    /**
     * Get current video texture id.
     *
     * @return The texture id.
     */
    int getTexId();

    /**
     * Get current video width.
     *
     * @return The width.
     */
    int getVideoWidth();

    /**
     * Get current video height.
     *
     * @return The height.
     */
    int getVideoHeight();

    /**
     * Get current video duration.
     *
     * @return The duration.
     */
    long getVideoDuration();

    /**
     * Get the used pixel format of current video frame.
     *
     * @return The pixel format.
     */
    int getPixelFormat();

    /**
     * Get the current video frame in NV21 format.
     *
     * @return The NV21 frame.
     */
    byte[] getNV21();

    /**
     * Initialize the GL resources of the decoder.
     */
    void initGL();

    /**
     * Decode the frame at the given time.
     *
     * @param time The timestamp.
     */
    void decodeVideo(long time);

    /**
     * Make the video decoder release its resources.
     */
    void release();

    /**
     * Counterpart of initGL; presumably called on the GL thread that ran initGL.
     */
    void unInitGL();
}
