/*
 * Base of the resources whose files live under one root, either an absolute file path or a path
 * inside the app's assets. Files are read through openFileInputStream, which subclasses may
 * override (DecryptingFileInputSource deciphers there), and decoded as bitmaps or text.
 */
package com.cydelor.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class FileInputSource {
	protected Context mContext;
	public String mRoot;
	protected WeakReference<Bitmap> mRefThumb = null;

	public FileInputSource(Context context, String root) {
		mContext = context;
		mRoot = root;
	}

	/**
	 * An absolute path is opened as a file, anything else in the assets; null when it can't be
	 * opened.
	 */
	public InputStream openFileInputStream(String path) {
		try {
			if (path.startsWith("/")) {
				return new FileInputStream(path);
			}
			return mContext == null ? null : mContext.getAssets().open(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the file name under the root as UTF-8 text, or null when it can't be read.
	 */
	protected String loadStringFile(String name) {
		InputStream is = openFileInputStream(mRoot + "/" + name);
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			closeSilently(is);
		}
	}

	/**
	 * Decodes the file name under the root, shrunk by getSampleSize.
	 */
	public Bitmap createBitmap(String name) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = getSampleSize();
		return decode(name, opts);
	}

	/**
	 * Decodes the file name under the root as made for 320 dpi, scaled to the screen density.
	 */
	public Bitmap createBitmapScaledByDPI(String name) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = true;
		opts.inDensity = 320;
		opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
		return decode(name, opts);
	}

	private Bitmap decode(String name, BitmapFactory.Options opts) {
		InputStream is = openFileInputStream(mRoot + "/" + name);
		if (is == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			closeSilently(is);
		}
	}

	public String getPath() {
		return mRoot;
	}

	/**
	 * The thumbnail's file name under the root; subclasses may name another.
	 */
	public String getThumbFile() {
		return "thumb.png";
	}

	/**
	 * The thumbnail under the root, held weakly and decoded again once the collector drops it.
	 */
	public Bitmap getThumbnail() {
		Bitmap thumb = mRefThumb == null ? null : mRefThumb.get();
		if (thumb == null) {
			thumb = createBitmapScaledByDPI(getThumbFile());
			if (thumb != null) {
				mRefThumb = new WeakReference<>(thumb);
			}
		}
		return thumb;
	}

	public StateListDrawable getStateListThumbnail() {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {}, new BitmapDrawable(mContext.getResources(), getThumbnail()));
		return states;
	}

	public int getSampleSize() {
		return 1;
	}

	protected static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
