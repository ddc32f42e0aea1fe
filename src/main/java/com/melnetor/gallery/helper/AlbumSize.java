/*
 * An immutable pixel width and height, as returned by AlbumManager.calSize and stored by path
 * there.
 */
package com.melnetor.gallery.helper;

/** A picture's shown size in pixels. */
public class AlbumSize {
    private final int width;
    private final int height;

    public AlbumSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
