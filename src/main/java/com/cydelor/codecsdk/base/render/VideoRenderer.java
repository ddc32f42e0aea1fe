/*
 * Draws each video frame into an offscreen framebuffer whose colour texture is exposed through
 * getTextureId. Frames reported as I420 are copied into a full-size luminance texture and a
 * half-size luminance-alpha texture and drawn by the YUV program, surface frames are drawn as an
 * external OES texture, and an optional bitmap overlay is blended on top. Drawers, textures and
 * the framebuffer are created lazily by the first frame that needs them and kept until release, so
 * every GL call here must come from the thread holding the context. The listener is notified
 * before the framebuffer is bound and again after it is unbound.
 */
package com.cydelor.codecsdk.base.render;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydelor.codecsdk.base.bean.VideoFrame;
import com.cydelor.colorspacelib.ColorSpaceMatrix;
import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.framebuffer.FrameBuffer;
import com.cydelor.opengllib.render.TextureRender;
import com.cydelor.opengllib.render.OesRender;
import com.cydelor.opengllib.render.Nv21Render;
import com.cydelor.opengllib.texture.GlTexture;
import com.cydelor.opengllib.util.TextureUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 视频渲染器
 *
 */
public final class VideoRenderer implements Renderer {

    private OesRender textureDrawer;
    private TextureRender overlayDrawer;

    private Nv21Render yuvDrawer;

    // buffer 将YUV排列成字节序列
    private ByteBuffer yBuffer;
    private ByteBuffer uvBuffer;

    private GlTexture yTexture;
    private GlTexture uvTexture;

    private FrameBuffer frameBuffer;

    private TextureRender auxDrawer;
    /**
     * This is the identity matrix in column-major order. setTransform keeps the caller's array
     * itself, so later edits to that array affect the next draw.
     */
    private float[] transform = {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 1.0F};

    private int viewWidth;
    private int viewHeight;
    private int overlayTexture;
    private Bitmap overlayBitmap;
    /**
     * This is the bitmap last uploaded into overlayTexture, compared by reference only, so pixels
     * changed inside the same bitmap object are not uploaded again.
     */
    private Bitmap uploadedOverlayBitmap;
    private RectF overlayRect;
    private boolean overlayEnabled;
    private RenderListener listener;

    private Rect cropRect;

    @Override
    public void setTransform(float[] transform) {
        this.transform = transform;
    }

    private void ensureTextureDrawer() {
        if (textureDrawer == null) {
            textureDrawer = new OesRender();
            textureDrawer.initProgram();
        }
    }

    private void ensureOverlayDrawer() {
        if (overlayDrawer == null) {
            overlayDrawer = new TextureRender();
            overlayDrawer.initProgram();
        }
    }

    private void ensureYuvDrawer() {
        if (yuvDrawer == null) {
            yuvDrawer = new Nv21Render();
            yuvDrawer.initProgram();
        }
    }

    /**
     * The framebuffer is built once, at the view size of the first frame; later setSize calls
     * change the viewport but not the framebuffer.
     */
    private void ensureFrameBuffer(int w, int h) {
        if (frameBuffer == null) {
            frameBuffer = new FrameBuffer();
            if (!frameBuffer.create(w, h, false)) {
                Logger.error("VideoRender","frame buffer crate fail");
            }
        }
    }

    @Override
    public void release() {
        if (textureDrawer != null) {
            textureDrawer.release();
            textureDrawer = null;
        }

        if (yuvDrawer != null) {
            yuvDrawer.release();
            yuvDrawer = null;
        }

        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }

        if (yTexture != null) {
            yTexture.release();
            yTexture = null;
        }

        if (uvTexture != null) {
            uvTexture.release();
            uvTexture = null;
        }

        if (auxDrawer != null) {
            auxDrawer.release();
            auxDrawer = null;
        }

        if (overlayDrawer != null) {
            overlayDrawer.release();
            overlayDrawer = null;
        }

        // Zero marks that no overlay is uploaded, so the next drawOverlay uploads the bitmap
        // again.
        if (overlayTexture != 0) {
            TextureUtils.deleteTexture(overlayTexture);
            overlayTexture = 0;
        }

        // The plane buffers are only dropped here, and the next YUV frame reallocates them.
        if (yBuffer != null) {
            yBuffer = null;
        }

        if (uvBuffer != null) {
            uvBuffer = null;
        }
    }

    @Override
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public int getTextureId() {
        // The value is zero before the first renderFrame and after release.
        return frameBuffer != null ? frameBuffer.getTexture().getTextureId() : 0;
    }

    @Override
    public void renderFrame(VideoFrame frame) {
        // 清空画布
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND); // 设置混合模式
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);  // 设置混合模式

        // The viewport is set before the framebuffer is bound, and drawOverlay puts it back after
        // drawing the overlay in its own viewport.
        setCropViewport(); // 设置视口
        ensureFrameBuffer(viewWidth, viewHeight); // 创建FrameBuffer
        notifyRenderStart(); // 通知渲染开始
        frameBuffer.bind(); // 绑定帧缓存
        dispatchFrame(frame); // 绘帧
        drawOverlay(viewWidth, viewHeight); // 绘制叠加内容
        frameBuffer.unbind(); // 解绑帧缓存
        notifyRenderEnd(); // 通知渲染结束
        GLES20.glDisable(GLES20.GL_BLEND); // 关闭混合
    }

    private void dispatchFrame(VideoFrame frame) {
        if (frame.isI420Format()) {
            drawYuvFrame(frame);
        } else if (frame.isSurfaceFormat()) {
            // The frame's flags value is passed as the OES texture id; a frame in neither format
            // draws nothing except the overlay.
            drawTexture(frame.getFlags());
        }
    }

    @Override
    public void setOverlay(Bitmap bitmap, RectF position) {
        overlayBitmap = bitmap;
        overlayRect = position;
    }

    private void drawOverlay(int srcWidth, int srcHeight) {
        if (!overlayEnabled) return;
        if (overlayRect != null) {
            // The bitmap is uploaded again when setOverlay supplies a different bitmap.
            if (overlayTexture == 0 || uploadedOverlayBitmap != overlayBitmap) {
                if (overlayTexture != 0) {
                    TextureUtils.deleteTexture(overlayTexture);
                }
                overlayTexture = TextureUtils.createBitmapTexture(overlayBitmap);
                uploadedOverlayBitmap = overlayBitmap;
            }
            // overlayRect holds fractions of the source size with top measured from the upper
            // edge, while GL puts y=0 at the bottom. For 1000x500 with left 0.1, top 0.1, width
            // 0.2 and height 0.1, the viewport becomes x 100, y 400, 200 by 50.
            float x = srcWidth * overlayRect.left;
            float y = srcHeight * (1 - overlayRect.top - overlayRect.height());
            int width = (int) (overlayRect.width() * srcWidth);
            int height = (int) (overlayRect.height() * srcHeight);
            ensureOverlayDrawer();
            int[] viewport = getViewport();
            GLES20.glViewport((int) x, (int) y, width, height);
            // The vertex matrix mirrors the quad vertically through a y scale of -1.
            overlayDrawer.setVertexMatrix(flipMatrix());
            GlTexture texture = new GlTexture(overlayTexture, false);
            overlayDrawer.setTexture(texture);
            overlayDrawer.draw();
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        }
    }

    private float[] flipMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
        return matrix;
    }

    private int[] getViewport() {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        return viewport;
    }

    private void setCropViewport() {
        // With no crop rectangle the whole view is used as the viewport.
        if (cropRect == null) {
            GLES20.glViewport(0, 0, viewWidth, viewHeight); // 设置视口
        } else {
            GLES20.glViewport(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        }
    }

    private void drawTexture(int textureId) { // 绘制纹理
        ensureTextureDrawer();
        GlTexture texture = new GlTexture(textureId, true);
        textureDrawer.setVertexMatrix(transform);
        textureDrawer.setTexture(texture);
        textureDrawer.draw();
    }

    private void notifyRenderStart() {
        if (listener != null) {
            listener.onRenderStart(this);
        }
    }

    private void notifyRenderEnd() {
        if (listener != null) {
            listener.onRenderEnd(this);
        }
    }

    @Override
    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    private void drawYuvFrame(VideoFrame frame) {
        ensureYuvDrawer();
        int w = frame.getWidth();
        int h = frame.getHeight();
        byte[] data = frame.getPixels();
        // Both plane buffers are reallocated when a frame needs more room than they hold.
        if (yBuffer == null || yBuffer.capacity() < w * h) {
            // Y 平面数据
            yBuffer = ByteBuffer.allocateDirect(w * h).order(ByteOrder.nativeOrder());
        }
        if (uvBuffer == null || uvBuffer.capacity() < w * h / 2) {
            // UV 平面数据
            uvBuffer = ByteBuffer.allocateDirect(w * h / 2).order(ByteOrder.nativeOrder());
        }
        // The source holds a Y plane of w*h bytes followed by interleaved chroma of w*h/2 bytes,
        // e.g. 307200 and then 153600 bytes at 640x480. put advances each buffer's position, so
        // the position is reset to zero before the upload.
        yBuffer.put(data, 0, w * h);
        uvBuffer.put(data, w * h, (w * h) / 2);
        ((Buffer) yBuffer).position(0);
        ((Buffer) uvBuffer).position(0);
        // Both textures are created at the first frame's size and reused. The chroma texture is
        // half size in each dimension with two bytes per texel, so 320x240 at 640x480 holds
        // exactly the 153600 chroma bytes.
        if (yTexture == null) {
            yTexture = new GlTexture(false, w, h, GLES20.GL_LUMINANCE);
            yTexture.create();
        }
        if (uvTexture == null) {
            uvTexture = new GlTexture(false, w / 2, h / 2, GLES20.GL_LUMINANCE_ALPHA);
            uvTexture.create();
        }
        // 数据填充
        yTexture.uploadSubImage(w, h, GLES20.GL_LUMINANCE, yBuffer);
        uvTexture.uploadSubImage(w / 2, h / 2, GLES20.GL_LUMINANCE_ALPHA, uvBuffer);
        yuvDrawer.setVertexMatrix(transform);
        yuvDrawer.setYTexture(yTexture);
        yuvDrawer.setUvTexture(uvTexture);
        // The colour conversion matrix is picked from the frame's stride value.
        yuvDrawer.setColorSpace(ColorSpaceMatrix.getYCrCbToRgbMatrix(frame.getStride()));
        yuvDrawer.draw();
    }
}
