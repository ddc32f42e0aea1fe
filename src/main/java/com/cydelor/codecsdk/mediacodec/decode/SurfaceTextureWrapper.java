/*
 * Holds the SurfaceTexture a decoder renders into, together with the GL external (OES) texture id
 * it samples from. The usual sequence on a thread with a current GL context is: generateTexture,
 * then setSurfaceTexture, then attachToContext, then updateTexImage for each frame, then
 * detachFromContext, releaseTexture and releaseSurface. Each method that calls SurfaceTexture
 * catches exceptions and prints them, so failures never reach callers. MediaCodecVideoDecoder
 * reads the public surfaceTexture field when it builds a core.
 */
package com.cydelor.codecsdk.mediacodec.decode;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

import android.graphics.SurfaceTexture;

import com.cydelor.common.utils.Logger;

class SurfaceTextureWrapper {

    private static final String TAG = "SurfaceTextureWrapper";

    public SurfaceTexture surfaceTexture;
    /**
     * 0 means no texture. attachToContext, detachFromContext and releaseTexture all treat 0 as
     * "nothing to do".
     */
    public int textureId;

    SurfaceTexture.OnFrameAvailableListener frameListener;

    public void generateTexture() {
        // Has to be called on a thread whose GL context is current, because it issues GL calls.
        textureId = createOesTexture();
    }

    public void releaseTexture() {
        if (textureId > 0) {
            deleteTexture(textureId);
        }
        // Reset to 0 so later attach and detach calls become no-ops.
        textureId = 0;
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        // Passing null keeps the current surface texture.
        if (surface == null) {
            return;
        }
        Logger.verbose(TAG, "setSurfaceTexture");
        surfaceTexture = surface;
    }

    void setFrameListener(SurfaceTexture.OnFrameAvailableListener listener) {
        // 只允许设置一次
        if (frameListener != null) {
            return;
        }
        frameListener = listener;
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(listener);
        }
    }

    boolean hasFrameListener() {
        return frameListener != null;
    }

    public int getTextureId() {
        return textureId;
    }

    public void attachToContext() {
        if (surfaceTexture == null || textureId == 0) {
            return;
        }
        try {
            Logger.verbose(TAG, "attachSurfaceTexture");
            surfaceTexture.attachToGLContext(textureId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateTexImage() {
        if (surfaceTexture == null) {
            return;
        }
        try {
            Logger.verbose(TAG, "updateSurfaceTexture");
            // Latches the newest decoded frame into the attached texture. It must run on the
            // thread that owns the GL context.
            surfaceTexture.updateTexImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void detachFromContext() {
        if (surfaceTexture == null || textureId == 0) {
            return;
        }
        try {
            Logger.verbose(TAG, "detachSurfaceTexture");
            surfaceTexture.detachFromGLContext();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void releaseSurface() {
        if (surfaceTexture == null) {
            return;
        }
        try {
            Logger.verbose(TAG, "releaseSurfaceTexture");
            surfaceTexture.release();
            // The reference is cleared only when release succeeds; on an exception it is kept.
            surfaceTexture = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static int createOesTexture() {
        int[] ret = new int[1];
        glGenTextures(1, ret, 0);
        // The texture is left bound. External textures use linear filtering and clamp-to-edge
        // wrapping here.
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, ret[0]);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        return ret[0];
    }

    static void deleteTexture(int texture) {
        // Id 0 is not a texture, so it is skipped.
        if (texture == 0) {
            return;
        }
        final int[] textures = new int[1];
        textures[0] = texture;
        glDeleteTextures(1, textures, 0);
    }
}
