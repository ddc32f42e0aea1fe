/*
 * Holds a camera SurfaceTexture and the external (OES) texture it is attached to in the current GL
 * context: bind makes the texture and attaches, unbind and detachFromContext let go of the context,
 * updateTexImage latches the newest frame into the texture.
 */
package com.cydelor.opengllib.texture;

import android.graphics.SurfaceTexture;

public class SurfaceTextureHolder {
    private SurfaceTexture surfaceTexture;
    private GlTexture texture;
    private boolean attached;

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /** The external texture's name, 0 while none is bound. */
    public int getTextureId() {
        return attached && texture != null ? texture.getTextureId() : 0;
    }

    /** On the GL thread: makes the texture and attaches the surface texture to it. */
    public void bind() {
        if (surfaceTexture == null || attached) {
            return;
        }
        texture = new GlTexture(true, 0, 0, 0);
        texture.create();
        surfaceTexture.attachToGLContext(texture.getTextureId());
        attached = true;
    }

    /** On the GL thread: detaches the surface texture and deletes the texture. */
    public void unbind() {
        detachFromContext();
    }

    public void detachFromContext() {
        if (attached && surfaceTexture != null) {
            try {
                surfaceTexture.detachFromGLContext();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        attached = false;
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public void updateTexImage() {
        if (attached && surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    public void release() {
        detachFromContext();
        surfaceTexture = null;
    }
}
