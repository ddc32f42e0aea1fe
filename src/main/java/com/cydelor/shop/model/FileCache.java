/*
 * Disk cache that maps a source path or URL to a file named "cache_" plus the URL-encoded key in
 * one directory. Bitmaps are written as JPEG at quality 100, and byte arrays are written
 * unchanged. An access-ordered map tracks the files in least-recently-used order, with running
 * counts of entries and bytes. Each put trims the oldest files when either limit is exceeded.
 * Every public instance method locks the map, so a lookup and the write or adoption that follows
 * it happen as one step.
 */
package com.cydelor.shop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileCache {
	private final File directory;
	private final int MAX_ENTRIES = 128;
	/**
	 * The final argument true sets access order, so each get moves an entry to the end and the
	 * iterator's first entry is always the least recently used.
	 */
	private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
	private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	private int quality = 100;
	private int totalBytes=0;
	private int entryCount=0;
	/**
	 * The constructor replaces this default with the caller's maxBytes.
	 */
	private long MAX_BYTES = 20 * 1024 * 1024;
	private final int bufferSize = 4 * 1024;
	/**
	 * Accepts only names with the "cache_" prefix that buildCachePath gives.
	 */
	private static final FilenameFilter cacheFilter = new FilenameFilter() {
		@Override
		public boolean accept(final File dir, final String filename) {
			if(filename.startsWith("cache_")) return true;
			return false;
		}
	};

	/**
	 * mkdir creates only the last directory level, and null comes back when the directory cannot
	 * be used. Callers must handle a null cache.
	 */
	public static FileCache create(Context context, File cacheDirectory, long maxBytes) {
		if(!cacheDirectory.exists() ) {
			cacheDirectory.mkdir();
		}
		return cacheDirectory.isDirectory() && cacheDirectory.canWrite() ? new FileCache(cacheDirectory, maxBytes) : null;
	}

	private FileCache(File directory, long maxBytes) {
		this.directory = directory;
		MAX_BYTES = maxBytes;
	}
	/**
	 * Does nothing if the key is already tracked. A failed compress or an I/O error leaves no
	 * entry, and that error is swallowed.
	 */
	public void put(String filePath, Bitmap entry) {
		synchronized (entries) {
			if (entries.get(filePath) == null) {
				try {
					String path = buildCachePath(directory, filePath);
					if (writeBitmap(entry, path)) {
						addEntry(filePath, path);
						trim();
					}
				} catch (FileNotFoundException e) {
				} catch (IOException fail) {
				}
			}
		}
	}

	private void addEntry(String filePath, String path) {
		entries.put(filePath, path);
		entryCount = entries.size();
		totalBytes += new File(path).length();
	}

	private void trim(){
		// At most four files are evicted per call, so one large put can leave the cache over its
		// limits until later puts trim further.
		for (int i = 0; i < 4; i++) {
			if (entryCount <= MAX_ENTRIES && totalBytes <= MAX_BYTES) return; // stop once the cache is within its limits

			Map.Entry<String, String> eldest = entries.entrySet().iterator().next(); // the least recently used item
			File eldestFile = new File(eldest.getValue());
			long eldestFileSize = eldestFile.length();
			entries.remove(eldest.getKey());
			eldestFile.delete();

			entryCount = entries.size();
			totalBytes -= eldestFileSize;
		}
	}
	public void put(String filePath, byte [] entry) {
		synchronized (entries) {
			if (entries.get(filePath) == null) {
				try {
					String path = buildCachePath(directory, filePath);
					if (writeBytes(entry, path)) {
						addEntry(filePath, path);
						trim();
					}
				} catch (IOException fail) {
				}
			}
		}
	}

	/**
	 * When the map misses but the file exists on disk, for example from an earlier run, the file
	 * is adopted into tracking without trimming. Running out of memory while decoding yields null.
	 */
	public Bitmap get(String key) {
		synchronized (entries) {
			Bitmap bitmap = null;
			try {
				String path = entries.get(key);
				if (path != null) {
					bitmap = BitmapFactory.decodeFile(path);
				} else {
					path = buildCachePath(directory, key);
					File file = new File(path);
					if( !file.exists() ) {
						return  bitmap;
					}
					addEntry(key, path);
					bitmap = BitmapFactory.decodeFile(path);
				}
			} catch (OutOfMemoryError e){
			}
			return bitmap;
		}
	}

	/**
	 * Works like get but returns the cached file's path instead of decoding it, and adopts an
	 * untracked file on disk in the same way.
	 */
	public String getPath(String key) {
		synchronized (entries) {
			try {
				String path = entries.get(key);
				if (path != null) {
					return path;
				} else {
					path = buildCachePath(directory, key);
					File file = new File(path);
					if( !file.exists() ) {
						return  null;
					}
					addEntry(key, path);
					return path;
				}
			} catch (OutOfMemoryError e){
			}
			return null;
		}
	}


	/**
	 * Joins the app cache directory with the raw name, adding neither the "cache_" prefix nor
	 * encoding, so it does not point at files this class writes.
	 */
	public static File getCacheFile(Context context, String thumbUrl){
		String path = context.getCacheDir().getPath();
		return new File(path + File.separator + thumbUrl);
	}

	/**
	 * Asterisks are removed before UTF-8 encoding, so "a/b*.jpg" becomes "cache_a%2Fb.jpg". The
	 * whole key therefore becomes one flat file name.
	 */
	public static String buildCachePath(File directory, String imageUrl) {
		String path = null;
		try {
			path = directory.getAbsolutePath() + File.separator + "cache_" + URLEncoder.encode(imageUrl.replace("*", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return path;
	}

	/**
	 * The stream is closed in finally even when compress throws; the result is compress's success
	 * flag.
	 */
	private boolean writeBitmap(Bitmap imageBitmap, String path) throws IOException {
		OutputStream  os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
			return imageBitmap.compress(format, quality, os);
		} finally {
			if (os != null){
				os.close();
			}
		}
	}
	private boolean writeBytes (byte[] bytes ,String path) throws IOException{
		OutputStream  os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(path), bufferSize);
			os.write(bytes);
			return true;
		} finally {
			if (os != null){
				os.close();
			}
		}
	}

}
