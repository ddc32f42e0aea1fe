package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.cydelor.common.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Simple disk LRU bitmap cache.
 */
public class DiskBitmapCache {
  /**
   * Only files named with the "cache_" prefix written by buildCachePath belong to this cache.
   */
  private static final FilenameFilter CACHE_FILE_FILTER = new FilenameFilter() {
    @Override public boolean accept(File dir, String filename) {
      return filename.startsWith("cache_");
    }
  };

  /**
   * A file object pointing to the cache directory.
   */
  private File cacheDir;

  /**
   * The Maximum number of entries in the cache
   */
  private final int maxEntries = 64;

  /**
   * The maximum size of the cache in bytes.
   */
  private long maxSize = 1024 * 1024 * 5; // 5MB

  /**
   * Compression settings when writing images to disk cache
   */
  private CompressFormat compressFormat = CompressFormat.PNG;

  /**
   * Compression quality setting when writing images to disk cache
   */
  private int compressQuality = 70;

  /**
   * The number of entries in the cache.
   */
  private int entryCount = 0;

  /**
   * The number of bytes in the cache.
   */
  private int totalSize = 0;

  /**
   * Buffer size when dealing with disk cache
   */
  private final int bufferSize = 1024 * 4; // 4k

  /**
   * Map containing a uri to file path mapping, in access order.
   */
  private final Map<String, String> entries = Collections.synchronizedMap(
      new LinkedHashMap<String, String>(32, 0.75f, true));

  // //////////////////////////////////////////////////////////////////////
  // / Creation and setup
  // /////////////////////////////////////////////////////////////////////

  public static DiskBitmapCache open(Context context, File cacheDir, long maxSize) {
    // mkdir creates only the last directory level; if it fails, the checks below return null
    // instead of a cache.
    if (!cacheDir.exists()) {
      cacheDir.mkdir();
    }

    if (cacheDir.isDirectory() && cacheDir.canWrite()) {
      DiskBitmapCache cache = new DiskBitmapCache(cacheDir, maxSize);
      File[] files = cacheDir.listFiles(CACHE_FILE_FILTER);
      if (files != null) {
        for (File file : files) {
          try {
            cache.addEntry(URLDecoder.decode(file.getName().substring(6), "UTF-8"), file.getAbsolutePath());
          } catch (UnsupportedEncodingException ignored) {
          }
        }
        cache.trimToSize();
      }
      return cache;
    } else {
      return null;
    }
  }

  private DiskBitmapCache(File cacheDir, long maxSize) {
    this.cacheDir = cacheDir;
    this.maxSize = maxSize;
  }

  /**
   * An existing key is never overwritten, so a changed image under the same key keeps the old file
   * until it is trimmed.
   */
  public void put(String key, Bitmap data) {
    synchronized (entries) {
      // Check if already cached
      if (entries.get(key) == null) {
        // Add to cache
        String file = null;
        try {
          file = buildCachePath(cacheDir, key);
          if (writeBitmap(data, file)) {
            addEntry(key, file);
            // Trimming runs only after a successful write, and the new entry counts toward the
            // limits straight away.
            trimToSize();
          } else {
            new File(file).delete();
          }
        } catch (FileNotFoundException e) {
          Logger.log("BitmapUtils", "FileNotFoundException:" + e.getMessage());
        } catch (IOException e) {
          Logger.log("BitmapUtils", "IOException:" + e.getMessage());
          if (file != null) new File(file).delete();
        }
      }
    }
  }

  /**
   * Add given entry to cache.
   */
  private void addEntry(String uri, String file) {
    // totalSize is an int, so sizes are summed as file lengths truncated into that range; a file
    // that is missing or empty adds 0.
    entries.put(uri, file);
    entryCount = entries.size();
    totalSize += new File(file).length();
  }

  /**
   * Trim disk cache to size bounds. Removes up to four least recently used entries while out of bounds.
   */
  private void trimToSize() {
    // At most four entries are evicted per insert, so one large write can leave the cache over its
    // limit until later puts.
    for (int i = 0; i < 4; i++) {
      if (!(entryCount > maxEntries || totalSize > maxSize)) {
        return;
      }

      // The map is in access order, so the first entry is the least recently used one.
      Iterator<Entry<String, String>> iter = entries.entrySet().iterator(); // LRU iterator
      Entry<String, String> entry = iter.next();
      File entryFile = new File(entry.getValue());
      long entrySize = entryFile.length();
      // Remove entry
      entries.remove(entry.getKey());
      entryFile.delete();

      entryCount = entries.size();
      totalSize -= entrySize;
    }
  }

  /**
   * Sets the type and quality that images will be saved to disk. Note: PNG is lossless and will
   * ignore the quality setting.
   *
   * @param compressFormat Compression type (CompressFormat.JPEG, CompressFormat.PNG)
   * @param quality Quality between 0-100, 100 being highest quallity.
   */
  public void setCompression(CompressFormat compressFormat, int quality) {
    this.compressFormat = compressFormat;
    this.compressQuality = quality;
  }

  /**
   * Returns the cached bitmap for the given uri, or null if it can not be decoded.
   */
  public Bitmap get(String uri, BitmapFactory.Options options) {
    Bitmap result = null;

    synchronized (entries) {
      try {
        // Check file cache
        String file = entries.get(uri);
        if (file == null) {
          file = buildCachePath(cacheDir, uri);
          if (new File(file).exists()) {
            addEntry(uri, file);
          }
        }

        // A lookup with no cached file still tries to decode the built path, and any exception
        // turns into a null result.
        result = BitmapUtils.decodeFileWithOptions(file, options);
      } catch (Exception e) {
        return null;
      }
    }
    return result;
  }

  /**
   * Write the given bitmap to disk.
   */
  private boolean writeBitmap(Bitmap source, String filepath) throws IOException, FileNotFoundException {
    boolean done = false;
    OutputStream outputStream = null;
    try {
      outputStream = new BufferedOutputStream(
          new FileOutputStream(filepath), bufferSize);
      done = source.compress(compressFormat, compressQuality, outputStream);
    } finally {
      if (outputStream != null) {
        outputStream.close();
      }
    }
    return done;
  }

  /**
   * Build a cache file path based on the cache dir and a uri
   */
  public static String buildCachePath(File cacheDir, String uri) {
    try {
      if ((cacheDir != null) && (uri != null)) {
        String safeFileName = URLEncoder.encode(uri.replace("*", ""), "UTF-8");
        return cacheDir.getAbsolutePath() + File.separator + "cache_" + safeFileName;
      } else {
        return null;
      }
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }
}
