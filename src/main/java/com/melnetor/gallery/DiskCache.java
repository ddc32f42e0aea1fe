/*
 * Gives a directory to use as an on-disk cache. open creates the directory if it is missing (mkdir
 * makes only the last path level) and returns null unless the result is a writable directory.
 * getCacheFile builds a path for a name under the app's cache directory. Size, format, quality and
 * entry limits are held as fields next to an access-ordered map of entries.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {

    private static final FilenameFilter cacheFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith("cache_");
        }
    };

    private final File directory;
    private final int maxEntries = 64;
    /**
     * The default is 5 * 1024 * 1024 = 5,242,880 bytes, but the only constructor always replaces
     * it with the value passed to open.
     */
    private long maxSize = 5 * 1024 * 1024;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private final int bufferSize = 4 * 1024;
    private int hits = 0;
    private int misses = 0;
    /**
     * Because the third argument is true, iteration runs from the least to the most recently
     * accessed key. The synchronized wrapper guards single calls only, so any iteration still
     * needs a lock on the map.
     */
    private final Map<String, String> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskCache open(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            directory.mkdir();
        }
        // This also catches a failed mkdir, because a path that still does not exist is not a
        // directory.
        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;
        }

        return new DiskCache(directory, maxSize);
    }

    public static File getCacheFile(Context context, String cacheName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + cacheName);
    }
}
