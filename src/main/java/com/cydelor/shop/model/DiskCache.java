/*
 * Stores bitmaps and byte arrays as files in one directory, one file per key, indexed by an
 * access-ordered map from key to path. open rebuilds that map from files with the cache_ prefix,
 * and every put and get then holds the map's lock. Puts evict least recently used entries while
 * the cache is over its count or byte limit. A lookup that misses the map still checks the disk
 * and adopts a matching file.
 */
package com.cydelor.shop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 模仿系统的 LruCache，把图片和数据缓存到磁盘
 */

public class DiskCache {

    private final File directory;

    /**
     * Eviction starts above 128 entries or above maxSizeBytes; the 20 MiB default is replaced by
     * the value passed to open.
     */
    private final int maxCount = 128;
    private long maxSizeBytes = 20 * 1024 * 1024;

    private int count = 0;
    private int sizeBytes = 0;

    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 100;

    private final int bufferSize = 4096;
    /**
     * Access order (the true argument) moves each looked-up key to the end, so the iterator's
     * first entry is the least recently used one.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSizeBytes = maxSize;
    }

    public static DiskCache open(Context context, File directory, long maxSizeBytes) {
        if (!directory.exists()) {
            directory.mkdir();
        }
        // Returns null instead of a cache when the directory can't be created or written.
        if (!directory.isDirectory() || !directory.canWrite()) {
            return null;

        }
        DiskCache cache = new DiskCache(directory, maxSizeBytes);
        File[] files = directory.listFiles(cacheFilter);
        if (files != null) {
            for (File file : files) {
                try {
                    // substring(6) drops the cache_ prefix and decoding reverses getCachePath's
                    // encoding, so cache_a+b%2Fc yields the key a b/c.
                    cache.addEntry(URLDecoder.decode(file.getName().substring(6), "UTF-8"), file.getAbsolutePath());
                } catch (UnsupportedEncodingException ignored) {
                }
            }
            // One trim removes at most four files, so a directory far over the limits may stay
            // over them until later puts trim again.
            cache.trimToSize();
        }
        return cache;
    }

    /**
     * A key already in the map is not rewritten, and no error reaches the caller.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        synchronized (entries) {
            if (entries.get(key) == null) {
                String path = null;
                try {
                    path = getCachePath(directory, key);

                    // An entry is recorded only after a successful write, then the cache is
                    // trimmed. A failed write leaves the map unchanged and its file is removed.
                    if (writeBitmap(bitmap, path)) {
                        addEntry(key, path);
                        trimToSize();
                    } else {
                        new File(path).delete();
                    }
                } catch (IOException ignored) {
                    if (path != null) new File(path).delete();
                }
            }
        }
    }

    public void putBytes(String key, byte[] bytes) {
        synchronized (entries) {
            if (entries.get(key) == null) {
                String path = null;
                try {
                    path = getCachePath(directory, key);

                    if (writeBytes(bytes, path)) {
                        addEntry(key, path);
                        trimToSize();
                    }
                } catch (IOException ignored) {
                    if (path != null) new File(path).delete();
                }
            }
        }
    }

    /**
     * sizeBytes adds the file length on every call, so every caller passes only keys not yet in
     * the map.
     */
    private void addEntry(String key, String path) {
        entries.put(key, path);
        count = entries.size();
        sizeBytes += new File(path).length();
    }

    private void trimToSize() {
        int i = 0;
        // Example: a put that brings count to 129 runs one pass, evicting the least recently used
        // file and returning count to 128 if the byte total is within its limit.
        while (i < 4 && (count > maxCount || sizeBytes > maxSizeBytes)) {
            Map.Entry<String, String> toRemove = entries.entrySet().iterator().next();
            File file = new File(toRemove.getValue());
            // The length is read before delete, since a deleted file reports length zero.
            long len = file.length();
            entries.remove(toRemove.getKey());
            file.delete();

            count = entries.size();
            sizeBytes -= len;
            i++;
        }
    }

    /**
     * Adopts an unmapped file found on disk; returns null when there is no file, it can't be
     * decoded, or decoding runs out of memory.
     */
    public Bitmap getBitmap(String key) {
        synchronized (entries) {
            Bitmap bitmap = null;
            try {
                String path = entries.get(key);
                if (path == null) {
                    path = getCachePath(directory, key);
                    if (new File(path).exists()) {
                        addEntry(key, path);
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } else
                    bitmap = BitmapFactory.decodeFile(path);

            } catch (OutOfMemoryError o) {

            }
            return bitmap;
        }
    }

    /**
     * The bytes stored by putBytes, or null; like getBitmap, a file left from an earlier session
     * is adopted.
     */
    public byte[] getBytes(String key) {
        synchronized (entries) {
            String path = entries.get(key);
            if (path == null) {
                path = getCachePath(directory, key);
                if (!new File(path).exists()) {
                    return null;
                }
                addEntry(key, path);
            }
            File file = new File(path);
            // The whole file is read into one array; a read error returns null but keeps the entry
            // in the map.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
                return bytes;
            } catch (IOException e) {
                return null;
            }
        }
    }

    public String getPath(String key){
    	synchronized (entries) {
	    	String path = null;
			try {
				path = entries.get(key);
				if (path == null) {
					path = getCachePath(directory, key);
					if (new File(path).exists()) {
						addEntry(key, path);
						return path;
					}
					else{
						return null;
					}
				}
				return path;
				} catch (OutOfMemoryError o) {
			}
			return null;
    	}
    }

    /**
     * A true result also adopts a file found on disk.
     */
    public boolean contains(String key) {
        synchronized (entries) {
            if (entries.containsKey(key)) {
                return true;
            }
            String path = getCachePath(directory, key);
            if (new File(path).exists()) {
                addEntry(key, path);
                return true;
            }
            return false;
        }
    }

    /**
     * Only builds the path; open creates the directory.
     */
    public static File getCacheFile(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

	/**
	 * Asterisks are removed before URL encoding, so keys that differ only by asterisks share a
	 * file; key a b/c maps to cache_a+b%2Fc.
	 */
	public static String getCachePath(File dir, String key) {
        try {
            return dir.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Writes JPEG at quality 100 and returns what compress reports; the stream is closed even when
     * compress throws.
     */
    private boolean writeBitmap(Bitmap bitmap, String path) throws IOException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
            return bitmap.compress(format, quality, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    private boolean writeBytes(byte[] bytes, String path) throws IOException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
            os.write(bytes);
            return true;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    private static final FilenameFilter cacheFilter = new FilenameFilter() {
        @Override
        public boolean accept(File file, String filename) {
            return filename.startsWith("cache_");
        }
    };

}
