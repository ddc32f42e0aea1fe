package com.cydelor.slideplayersdk.gl;

/**
 * Plain holder of a surface key with its width and height.
 */
public class GLSurfaceConfig {
    /**
     * the surface key
     */
    public int surfaceKey;

    /**
     * the surface size
     */
    public int width;
    public int height;
}
