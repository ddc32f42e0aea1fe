/*
 * Loads the resources of a template stored under one base path, either as files on the filesystem
 * or as app assets. Every read goes through openStream, which subclasses can override to transform
 * the raw bytes; loadBitmap, readText and createStateDrawable join their argument to the base path
 * before opening it, while loadSampledBitmap takes a full path. Two templates are equal when their
 * paths are equal, and hashCode follows the same rule.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import com.melnetor.util.AppHelper2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class FolderTemplate implements CollageItem {

	public String path;
	protected Context context;
	protected WeakReference<Bitmap> cachedBitmap;

	public FolderTemplate(Context context, String path) {
		this.path = null;
		this.context = null;
		cachedBitmap = null;

		this.context = context;
		this.path = path;

	}

	/**
	 * The pressed and selected states both show thumb_pressed.png. The empty state set is added
	 * last so that it matches any other state and shows thumb.png.
	 */
	public StateListDrawable createStateDrawable() {
		Bitmap off = loadBitmap("thumb.png");
		Bitmap on = loadBitmap("thumb_pressed.png");

		StateListDrawable selector = new StateListDrawable();

		selector.addState(
				new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(context.getResources(), on));
		selector.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(context.getResources(), on));
		selector.addState(new int[] {}, new BitmapDrawable(
				context.getResources(), off));
		return selector;
	}

	/**
	 * An absolute path is tried on the filesystem first; if that file cannot be opened, the same
	 * path is tried in the assets. Returns null when neither source opens, and the caller must
	 * close the returned stream.
	 */
	protected InputStream openStream(String path) {
		InputStream is = null;
		if (path.startsWith("/")) {
			try {
				is = new FileInputStream(path);
				return is;
			} catch (FileNotFoundException e1) {
				Log.d("Template", "Warning: Can not find file: " + path);
			}
		}

		try {
			if (context != null)
				is = context.getAssets().open(path);
		} catch (IOException e) {
			Log.d("Template", "Warning: Can not find file: " + path);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * Treats the source image as 320 dpi and scales it to the screen density, so a 100 px wide
	 * image becomes 150 px on a 480 dpi screen. Returns null when the file is absent or decoding
	 * throws.
	 */
	public Bitmap loadBitmap(String unit) {
		String path = this.path + "/" + unit;
		Bitmap bitmap = null;

		InputStream is = null;
		try {
			is = openStream(path);
			if (is != null) {
			   BitmapFactory.Options opt = new BitmapFactory.Options();
			   opt.inScaled = true;
			   opt.inDensity = 320;
			   opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			   bitmap = BitmapFactory.decodeStream(is, null, opt);
		    }
		} catch (Exception e) {

		} finally {
			AppHelper2.closeQuietly(is);
		}
		return bitmap;
	}
	
	/**
	 * Unlike loadBitmap, the path is used as given and not joined to the base path, and density
	 * scaling is not configured here.
	 */
	public Bitmap loadSampledBitmap(String path) {
		Bitmap bitmap = null;

		InputStream is = null;
		try {
			is = openStream(path);
			if (is != null) {
			   BitmapFactory.Options opt = new BitmapFactory.Options();
			   opt.inSampleSize = getSampleSize();
			   bitmap = BitmapFactory.decodeStream(is, null, opt);
		    }
		} catch (Exception e) {

		} finally {
			AppHelper2.closeQuietly(is);
		}
		return bitmap;
	}
	
	/**
	 * A value of 1 decodes at full size; subclasses may return a larger value to decode fewer
	 * pixels.
	 */
	public int getSampleSize() {
		return 1;
	}

	protected String readText(String path) {
		String ret = null;
		String pathname = this.path + "/" + path;

		InputStream is = null;
		InputStreamReader isr = null;

		try {
			is = openStream(pathname);
			isr = new InputStreamReader(is);
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[512];
			int bytes;
			// Reads 512 characters at a time until the reader reports no more.
			while ((bytes = isr.read(buffer)) > 0) {
				sb.append(buffer, 0, bytes);
			}
			ret = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AppHelper2.closeQuietly(isr);
			AppHelper2.closeQuietly(is);
		}

		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || (!(o instanceof FolderTemplate)))
			return false;

		String opath = ((FolderTemplate) o).path;
		return (path.equals(opath));
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}

	@Override
	public String toString() {
		// The last path segment without its slash, such as "emojis" for "collage/emojis".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String getPath() {
		return path;
	}

	/**
	 * Only absolute paths are checked on disk, so a template whose path lies in the assets is
	 * never reported as missing.
	 */
	public boolean isMissing() {
		if (path == null)
			return true;

		if (path.startsWith("/") && (!new File(path).exists())
				&& (!new File(path + "/thumb.png").exists())) {
			return true;
		}
		return false;
	}
}
