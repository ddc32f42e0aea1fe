/*
 * Opens a path as either a local file or an asset and reads it fully as text. openInputStream
 * chooses the source, and readText wraps the stream in a reader and turns every failure into a
 * null result.
 */
package com.cydelor.common.ui.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class TextFileReader {

	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * support read assets files or local files(path like /....)
	 */
	public static String readText(Context context, String filePath) {
		InputStream is = null;
		InputStreamReader ir = null;
		String result = null;
		try {
			is = openInputStream(context, filePath);
			if (is != null) {
				ir = new InputStreamReader(is);
				StringBuilder sb = new StringBuilder();
				char[] cbuf = new char[512];
				int len = 0;
				// read returns -1 at end of stream, so an empty source gives an empty string,
				// while any exception leaves result null.
				while ((len = ir.read(cbuf)) > 0) {
					sb.append(cbuf, 0, len);
				}
				result = sb.toString();
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (ir != null) {
					ir.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
			}
		}
		return result;
	}

	public static InputStream openInputStream(Context context, String filePath) {
		InputStream is = null;
		// Only paths starting with a slash are tried as files, and if that open fails the same
		// path is still tried as an asset name. null is returned when neither source opens.
		if (filePath.startsWith("/")) {
			try {
				is = new FileInputStream(filePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (is == null) {
			try {
				AssetManager am = context.getAssets();
				is = am.open(filePath);
			} catch (IOException ex) {
			}
		}
		return is;
	}
}
