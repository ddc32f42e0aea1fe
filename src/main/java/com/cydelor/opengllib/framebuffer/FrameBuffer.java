/*
 * Wraps an offscreen framebuffer whose color attachment is one RGBA texture, so rendering between
 * bind and unbind lands in that texture. create must run first on a thread with a current GL
 * context. bind records the framebuffer and viewport in use and unbind puts them back, so the pair
 * can nest inside rendering to another target. destroy deletes the framebuffer and releases the
 * texture.
 */
package com.cydelor.opengllib.framebuffer;

import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.texture.GlTexture;
import com.cydelor.opengllib.util.TextureUtils;

public class FrameBuffer {

    private int framebufferId;
    private GlTexture texture;
    private boolean texOwned;

    private int[] savedViewport = new int[4];
    private int previousFramebuffer;
    private boolean active;

    private boolean enabled;
    private int width;
    private int height;

    public boolean create(int width, int height, boolean bindTexParam) {
        // Rejects any size whose area is zero or negative, e.g. 0 x 720, before any GL object is
        // made.
        if (width * height <= 0) {
            Logger.warn("GLFrameBuffer", "createFrameBuffer w or h is zero");
            return false;
        }

        this.width = width;
        this.height = height;
        enabled = bindTexParam;

        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        TextureUtils.checkGlError("glGenFramebuffers");

        // The color texture matches the framebuffer size, so rendering at the viewport that bind
        // sets fills it exactly.
        texture = new GlTexture(false, width, height, GLES20.GL_RGBA);
        texture.create();

        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Logger.error("GLFrameBuffer", "create framebuffer failed");
            return false;
        }

        // Clearing while the texture is attached gives it defined contents before its first use.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Restores the framebuffer that was bound when create began.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        TextureUtils.checkGlError("glBindFramebuffer");

        texOwned = false;

        return true;
    }

    public void bind() {
        int[] ids = new int[1];
        // The binding and viewport are saved before switching so unbind can restore them; the
        // clear below means each bind starts from an empty target.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        previousFramebuffer = ids[0];

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        TextureUtils.checkGlError("glBindFramebuffer");

        GLES20.glViewport(0, 0, width, height);
        active = true;
    }

    public void unbind() {
        // The active flag makes unbind do nothing without a prior bind, or when it is called a
        // second time.
        if (active) {
            if (previousFramebuffer > 0) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            TextureUtils.checkGlError("glUnBindBuffer");

            int width = savedViewport[2];
            int height = savedViewport[3];
            GLES20.glViewport(savedViewport[0], savedViewport[1], width, height);
            active = false;
        }
    }

    public void destroy() {
        // The check skips deletion when the id names no framebuffer, such as id 0.
        if (GLES20.glIsFramebuffer(framebufferId)) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            TextureUtils.checkGlError("glDeleteFramebuffers error");
        }
        if (!texOwned && texture != null) {
            texture.release();
        }
    }

    public GlTexture getTexture() {
        return texture;
    }
}
