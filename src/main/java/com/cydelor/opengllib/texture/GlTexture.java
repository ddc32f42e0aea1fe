/*
 * A GL texture: either an existing texture name wrapped with its kind (external OES or 2D) and
 * size, or one made here by create() with storage of the given size and pixel format, whose data
 * uploadSubImage replaces. release() deletes only a texture that create() made.
 */
package com.cydelor.opengllib.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.Buffer;

public class GlTexture {

    private int textureId;
    private final boolean oes;
    private int width;
    private int height;
    private int format = GLES20.GL_RGBA;
    /**
     * True only after create; release deletes only such a texture, so a wrapped name stays alive
     * for its producer.
     */
    private boolean owned;

    public GlTexture(int textureId, boolean oes) {
        this.textureId = textureId;
        this.oes = oes;
    }

    public GlTexture(int textureId, boolean oes, int width, int height) {
        this(textureId, oes);
        this.width = width;
        this.height = height;
    }

    /**
     * Describes a texture that create will make; its name is 0 until then.
     */
    public GlTexture(boolean oes, int width, int height, int format) {
        this(0, oes, width, height);
        this.format = format;
    }

    private int target() {
        return oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    public void create() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        owned = true;
        GLES20.glBindTexture(target(), textureId);
        GLES20.glTexParameteri(target(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // External OES textures get their images from their producer, so only 2D ones get storage
        // here, with no pixel data yet.
        if (!oes) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, null);
        }
        // Unbinding leaves no texture bound, so later parameter calls can't change this one by
        // accident.
        GLES20.glBindTexture(target(), 0);
    }

    public void uploadSubImage(int width, int height, int format, Buffer pixels) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Writes from the corner (0,0); width and height must fit within the storage that create
        // gave the texture.
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, format,
                GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void release() {
        if (owned && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // Zeroing the name and ownership makes a second release do nothing.
        textureId = 0;
        owned = false;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
