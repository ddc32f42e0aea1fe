package com.cydelor.particlelib.glutils;

import com.cydelor.opengllib.framebuffer.FrameBuffer;

/** An offscreen frame buffer of a fixed size with one colour texture, made on the GL thread. */
public class FrameBufferUtil extends FrameBuffer {
    public FrameBufferUtil(int width, int height) {
        create(width, height, true);
    }

    public void bindFrameBuffer() {
        bind();
    }

    public void unbindFrameBuffer() {
        unbind();
    }

    public int getFrameBufferTextureID() {
        return getTexture() == null ? 0 : getTexture().getTextureId();
    }

    public void release() {
        destroy();
    }
}
