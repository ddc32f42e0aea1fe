/*
 * Decodes images from a local file path or an asset name into ARGB_8888 bitmaps through
 * TextFileReader.openInputStream. It keeps each successful result in a static map keyed by the
 * path string, so repeated loads of one path return the same bitmap until it is recycled.
 */
package com.cydelor.common.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 主要用于解决重复读取问题,支持assets&文件路径
 */
public class BitmapLoader {

	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = bitmapCache.get(path);
		// A recycled cached bitmap is dropped and decoded again. Failed decodes are never stored,
		// so the next call retries and returns null again if it still fails.
		if (bitmap != null && !bitmap.isRecycled()) return bitmap;
		bitmapCache.remove(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream is = null;
		try {
			is = TextFileReader.openInputStream(context, path);
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				if (bitmap != null) {
					bitmapCache.put(path, bitmap);
					return bitmap;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
