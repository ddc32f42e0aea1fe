/*
 * Draws an external OES texture into an offscreen framebuffer and reads the result back as packed
 * RGBA ints, which can then be converted to YUV bytes. The framebuffer, the drawer program and the
 * pixel buffer are created lazily on the first capture and reused afterwards. Captures and
 * releaseGlResources issue GL calls, so they must run on the thread that holds the current GL
 * context.
 */
package com.cydelor.codecsdk.base.render;

import android.opengl.GLES20;

import com.cydelor.codecsdk.base.util.YuvImageUtil;
import com.cydelor.opengllib.framebuffer.FrameBuffer;
import com.cydelor.opengllib.render.OesRender;
import com.cydelor.opengllib.texture.GlTexture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 帧捕获工具
 *
 */
public final class FrameCapture {

    private FrameBuffer frameBuffer;
    private OesRender drawer;
    private PixelBuffer pixelBuffer;

    /**
     * 捕获纹理数据
     *
     * @param textureId 纹理ID
     * @param width     宽
     * @param height    高
     * @return 截图数据
     */
    public int[] captureTexture(int textureId, int width, int height) {
        if (textureId <= 0) {
            return null;
        }
        // The framebuffer takes the size of the first capture; later calls with other sizes keep
        // drawing into that same framebuffer.
        if (frameBuffer == null) {
            // 使用帧缓存，去绘制纹理ID，产生一个新的纹理Id
            frameBuffer = new FrameBuffer();
            frameBuffer.create(width, height, false);
        }
        if (drawer == null) {
            // 进行画布的绘制
            drawer = new OesRender();
            drawer.initProgram();
        }
        frameBuffer.bind();
        // 清空颜色，初始化透明颜色，准备绘制
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        // 清空颜色缓存
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // 设置视口
        GLES20.glViewport(0, 0, width, height);
        // 直接将绘制到上面的纹理ID，拷贝到新的纹理Id，进行绘制画布
        GlTexture texture = new GlTexture(textureId, true);
        drawer.setTexture(texture);
        drawer.draw();
        if (pixelBuffer == null) {
            pixelBuffer = new PixelBuffer();
        }

        // 宽高按 8 对齐后读取像素
        int modWidth = width / 8 * 8;
        int modHeight = height / 8 * 8;
        // The returned array belongs to pixelBuffer and is overwritten by the next capture of the
        // same size.
        int[] result = pixelBuffer.readPixels(modWidth, modHeight);
        frameBuffer.unbind();
        return result;
    }

    public byte[] captureTextureBytes(int textureId, int width, int height) {
        int[] pixels = captureTexture(textureId, width, height);
        byte[] image = null;
        if(pixels != null) {
            // The same rounded size is computed again so that the conversion matches the length of
            // the pixel array.
            int modWidth = width / 8 * 8;
            int modHeight = height / 8 * 8;
            image = YuvImageUtil.argbToYuvBytes(pixels, modWidth, modHeight);
        }
        return image;
    }

    /**
     * 释放 Gl 资源
     */
    public void releaseGlResources() {
        if (drawer != null) {
            drawer.release();
            drawer = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
    }

    /**
     * 释放 pixelBuffer
     */
    public void releasePixelBuffer() {
        if (pixelBuffer != null) {
            // This only drops the references, and the next capture allocates a new buffer and
            // array.
            pixelBuffer.reset();
            pixelBuffer = null;
        }
    }

    private class PixelBuffer {
        ByteBuffer buffer;
        int[] pixels;

        int[] readPixels(int width, int height) { // 捕获像素帧数据
            if (buffer == null || buffer.capacity() < width * height * 4) {
                // The buffer and the array are reallocated whenever a read needs more room than
                // they hold, or the array size no longer matches the read.
                buffer = ByteBuffer.allocateDirect(width * height * 4);
                // With little-endian order each RGBA byte quad reads as one int with red in the
                // low byte and alpha in the high byte.
                buffer.order(ByteOrder.LITTLE_ENDIAN); // 字节顺序
            }
            if (pixels == null || pixels.length != width * height) {
                pixels = new int[width * height];
            }
            ((Buffer) buffer).rewind(); // 指针回滚
            // Four-byte alignment adds no row padding because every RGBA row is a multiple of four
            // bytes, so width*height ints fill the buffer exactly, e.g. 256 bytes and 64 ints for
            // 8 by 8.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            ((Buffer) buffer).rewind();
            // The int view begins at the byte buffer's position and keeps its byte order, which is
            // why the rewind comes first.
            buffer.asIntBuffer().get(pixels);
            return pixels;
        }

        void reset() {
            buffer = null;
            pixels = null;
        }
    }
}
