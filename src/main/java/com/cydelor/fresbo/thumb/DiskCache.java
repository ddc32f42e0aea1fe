/*
 * Keeps bitmaps as compressed files in one directory and tracks them in an access-ordered map from
 * key to file path. When the entry count or the total byte size goes over its limit, it deletes
 * the least recently used files. open rebuilds the map from files already on disk, put writes and
 * registers a new file, and get decodes a file, registering it first if it is on disk but not in
 * the map. put and get change the map and the size counters while holding a lock on the map.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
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

public class DiskCache {

	private static Context appContext;
	/**
	 * open reads back only files named with this prefix, so other files in the directory are
	 * neither counted nor evicted.
	 */
	private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith("cache_");
		}
	};

	private int entryCount = 0;
	private int totalSize = 0;
	private final int maxCount = 128;
	private long maxSize = 20 * 1024 * 1024;  //20M

	private final File directory;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private int quality = 100;
	private final int bufferSize = 4096;
	/**
	 * The access-order flag moves a key to the end on every get or put, so the iterator's first
	 * entry is the least recently used one, which trimToSize deletes.
	 */
	private final Map<String, String> lruMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

	private DiskCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}
	
	public static DiskCache open(Context context, File dir, long sizeLimit) {
		appContext = context;
		if (!dir.exists()) dir.mkdirs();
		if (!dir.isDirectory() || !dir.canWrite()) {
			return null;
		}
		DiskCache cache = new DiskCache(dir, sizeLimit);
		File[] files = dir.listFiles(CACHE_FILTER);
		if (files != null) {
			for (File file : files) {
				try {
					// Cuts off the six-character prefix and URL-decodes the rest to recover the
					// key, reversing buildCachePath apart from any removed asterisks.
					cache.addEntry(URLDecoder.decode(file.getName().substring(6), "UTF-8"), file.getAbsolutePath());
				} catch (UnsupportedEncodingException ignored) {
				}
			}
			cache.trimToSize();
		}
		return cache;
	}

	public void put(String key, Bitmap bitmap) {
		synchronized (lruMap) {
			// A key already in the map is not written again, even if the new bitmap differs.
			if (lruMap.get(key) == null) {
				String filePath = null;
				try {
					filePath = buildCachePath(directory, key);
					boolean success = writeBitmap(bitmap, filePath);
					if (success) {
						addEntry(key, filePath);
						trimToSize();
					} else {
						// A failed compress can leave a partial file, which is removed so that
						// open does not pick it up later as an entry.
						new File(filePath).delete();
					}
				} catch (IOException ignored) {
					if (filePath != null) new File(filePath).delete();
				}
			}
		}
	}

	private void addEntry(String key, String file) {
		lruMap.put(key, file);
		entryCount = lruMap.size();
		totalSize = (int) (totalSize + new File(file).length());
	}

	private void trimToSize() {
		int cnt = 0;
		// Removes at most four of the eldest entries per call, so one call can leave the cache
		// above either limit; later puts continue the trimming.
		while (cnt++ < 4 && (entryCount > maxCount || totalSize > maxSize)) {
			Map.Entry<String, String> eldest = lruMap.entrySet().iterator().next();
			File file = new File(eldest.getValue());
			long size = file.length();
			lruMap.remove(eldest.getKey());
			file.delete();
			entryCount = lruMap.size();
			totalSize = (int) (totalSize - size);
		}
	}

	public Bitmap get(String key) {
		synchronized (lruMap) {
			Bitmap bitmap = null;
			try {
				String file = lruMap.get(key);
				if (file == null) {
					file = buildCachePath(directory, key);
					// Files on disk but missing from the map are registered here and their
					// size added.
					if (new File(file).exists()) {
						addEntry(key, file);
						bitmap = BitmapFactory.decodeFile(file);
					}
				} else {
					bitmap = BitmapFactory.decodeFile(file);
				}
			} catch (OutOfMemoryError ignored) {}
			return bitmap;
		}
	}

	/**create cache path**/
	public static File getCacheFile(Context context, String dirName) {
		String path = context.getCacheDir().getPath();
		return new File(path + File.separator + dirName);
	}
	
	public static String buildCachePath(File parent,String key) {
		String file = null;
		try{
			// Asterisks are dropped before encoding, so the key "a/b*c" maps to "cache_a%2Fbc",
			// and keys that differ only by asterisks share one file.
			file = parent.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return file;
	}

	private boolean writeBitmap(Bitmap bitmap, String file) throws IOException {
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(file), bufferSize);
			// PNG is lossless, so the quality value has no effect with this format; the finally
			// block closes the stream even when compress throws.
			return bitmap.compress(compressFormat, quality, os);
		} finally {
			if (os != null) os.close();
		}
	}

}
