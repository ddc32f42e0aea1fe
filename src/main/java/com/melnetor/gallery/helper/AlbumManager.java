package com.melnetor.gallery.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The gallery's loader setup, and the shown sizes of pictures by path. */
public class AlbumManager {

    public static class AlbumConfig {
        private final AlbumLoader albumLoader = new AlbumLoader();

        public AlbumLoader getAlbumLoader() {
            return albumLoader;
        }
    }

    private static final AlbumConfig sConfig = new AlbumConfig();
    private static final AlbumManager sInstance = new AlbumManager();
    private final Map<String, AlbumSize> sizes = new HashMap<>();

    public static AlbumConfig getAlbumConfig() {
        return sConfig;
    }

    public static AlbumManager getInstance() {
        return sInstance;
    }

    public synchronized void put(String path, AlbumSize size) {
        sizes.put(path, size);
    }

    /** The largest size with the picture's aspect ratio that fits in maxWidth x maxHeight. */
    public static AlbumSize calSize(Context context, int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return new AlbumSize(maxWidth, maxHeight);
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new AlbumSize(Math.round(width * scale), Math.round(height * scale));
    }
}
