/*
 * Renders a texture into an offscreen frame buffer and reads it back as a planar YUV 4:2:0 byte
 * array. renderToBytes binds the frame buffer, draws the input texture through a lazily made
 * renderer, and then readPixels pulls three regions out of the bound buffer before the buffer is
 * unbound. The frame buffer and renderer are created on the first call and reused afterwards, so
 * the frame buffer size comes from that first call; the read buffers are remade when the size changes.
 */
package com.cydelor.opengllib.reader;

import android.opengl.GLES20;

import com.cydelor.opengllib.framebuffer.FrameBuffer;
import com.cydelor.opengllib.render.TextureRender;
import com.cydelor.opengllib.texture.GlTexture;
import com.cydelor.opengllib.util.TextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PixelReader {

    private FrameBuffer frameBuffer;
    private TextureRender filter;
    private byte[] pixelBytes;
    private ByteBuffer pixelBuffer;

    public byte[] renderToBytes(int textureId, int width, int height) {

        byte[] yuv = null;
        // w*h必须是8的倍数
        int readW = width / 8 * 8;
        int readH = height / 8 * 8;

        initFrameBuffer(readW, readH);
        initFilter();

        frameBuffer.bind();

        GlTexture inputTexture = new GlTexture(textureId, false, width, height);
        filter.setTexture(inputTexture);
        filter.draw();

        yuv = readPixels(readW, readH);

        frameBuffer.unbind();

        return yuv;
    }


    private byte[] readPixels(int w, int h) {
        byte[] out = null;
        GLES20.glViewport(0, 0, w, h);
        boolean blend = GLES20.glIsEnabled(GLES20.GL_BLEND);
        if (blend) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        //glPixelStorei : 4 - 4字节对齐
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 4);

        // The Y, U and V planes take w*h, w*h/4 and w*h/4 bytes; for 1920x1080 that is 2073600 +
        // 518400 + 518400 = 3110400.
        final int yLen = w * h;
        out = new byte[w * h * 3 / 2];

        if (null == pixelBuffer || pixelBuffer.capacity() != w * h) {
            pixelBuffer = ByteBuffer.allocateDirect(w * h);
            pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (null == pixelBytes || pixelBytes.length != w * h) {
            pixelBytes = new byte[w * h];
        }

        // write Y data
        pixelBuffer.clear();
        pixelBuffer.position(0);

        // Each RGBA pixel holds four bytes, so w/4 pixels across h rows give exactly w*h bytes,
        // the whole luma plane.
        GLES20.glReadPixels(0, 0, w / 4, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        pixelBuffer.position(0);

        pixelBuffer.get(pixelBytes);
        System.arraycopy(pixelBytes, 0, out, 0, yLen);

        //write U data
        pixelBuffer.clear();// 使用clear()方法后，容量位置和极限恢复默认值。
        pixelBuffer.position(0);

        // w/8 by h/2 RGBA pixels give w*h/4 bytes; only that many bytes of pixelBytes are copied
        // out, and the rest still holds older data.
        GLES20.glReadPixels(w / 4, 0, w / 8, h / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        pixelBuffer.position(0);

        pixelBuffer.get(pixelBytes);

        for (int i = 0; i < yLen / 4; i++) {
            out[yLen + i] = pixelBytes[i];
        }

        //write V data
        pixelBuffer.clear();
        pixelBuffer.position(0);

        GLES20.glReadPixels(w / 4, h / 2, w / 8, h / 2, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        pixelBuffer.position(0);

        pixelBuffer.get(pixelBytes);

        for (int i = 0; i < yLen / 4; i++) {
            out[yLen * 5 / 4 + i] = pixelBytes[i];
        }

        TextureUtils.checkGlError("gl pixel read");

        // Turns blending back on only if it was on before the read.
        if (blend) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }

        return out;
    }


    private void initFilter() {
        if (null == filter) {
            filter = new TextureRender();
            filter.initProgram();
        }
    }

    private void initFrameBuffer(int w, int h) {
        if (null == frameBuffer) {
            frameBuffer = new FrameBuffer();
            frameBuffer.create(w, h, false);
        }
    }

    public void release() {
        if (null != filter) {
            filter.release();
        }

        if (null != frameBuffer) {
            frameBuffer.destroy();
        }
    }
}
