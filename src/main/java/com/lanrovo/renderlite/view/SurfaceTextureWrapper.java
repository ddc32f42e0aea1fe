/*
 * Pairs a `SurfaceTexture` with a GL texture id and moves it on and off the current GL context.
 * Attach, update and detach do nothing unless both a surface and a nonzero id are present, so a
 * `textureId` of 0 means no texture. Each call to the `SurfaceTexture` catches and prints any
 * exception instead of letting it escape. `createTexture` and `deleteTexture` manage only the id,
 * and `releaseSurfaceTexture` manages only the surface.
 */
package com.lanrovo.renderlite.view;

import android.graphics.SurfaceTexture;

import com.cydelor.opengllib.texture.GlTexture;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.common.utils.Logger;

class SurfaceTextureWrapper {
    int textureId;

    SurfaceTexture surfaceTexture;

    void createTexture() {
        GlTexture texture = new GlTexture(true, 0, 0, 0);
        texture.create();
        textureId = texture.getTextureId();
    }

    /**
     * Resetting the id to 0 turns later attach, update and detach calls into no-ops.
     */
    void deleteTexture() {
        TextureUtils.deleteTexture(textureId);
        textureId = 0;
    }

    void setSurfaceTexture(SurfaceTexture surface) {
        // A null surface is ignored, keeping any surface set earlier.
        if (surface == null) {
            return;
        }
        Logger.log("SurfaceTextureWrapper", "setSurfaceTexture");
        this.surfaceTexture = surface;
    }

    int getTextureId() {
        return textureId;
    }

    void attachToGlContext() {
        if (surfaceTexture == null || textureId == 0) {
            return;
        }
        try {
            Logger.log("SurfaceTextureWrapper", "attachSurfaceTexture");
            surfaceTexture.attachToGLContext(textureId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateTexImage() {
        if (surfaceTexture == null || textureId == 0) {
            return;
        }
        try {
            Logger.log("SurfaceTextureWrapper", "updateSurfaceTexture");
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void detachFromGlContext() {
        if (surfaceTexture == null || textureId == 0) {
            return;
        }
        try {
            Logger.log("SurfaceTextureWrapper", "detachSurfaceTexture");
            surfaceTexture.detachFromGLContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared only if `release` returns normally; after an exception the old surface
     * stays set.
     */
    void releaseSurfaceTexture() {
        if (surfaceTexture == null) {
            return;
        }
        try {
            Logger.log("SurfaceTextureWrapper", "releaseSurfaceTexture");
            surfaceTexture.release();
            surfaceTexture = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    long getTimestamp() {
        // Reads the field once into a local. It returns 0 when no surface is set.
        SurfaceTexture surface = surfaceTexture;
        if (surface != null) {
            return surface.getTimestamp();
        }
        return 0;
    }
}
