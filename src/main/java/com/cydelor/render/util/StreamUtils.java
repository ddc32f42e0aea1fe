/*
 * Opens resources as InputStreams and reads them as text. openStream reads paths that start with a
 * slash from the file system and any other path from the app's assets. wrapBytes starts from an
 * in-memory array. For encryptType 1, both read the whole content, invert every bit of each byte,
 * and return a ByteArrayInputStream over the result. Other types return the stream unchanged.
 * IOExceptions are printed, not thrown. readText closes any non-null stream it is given.
 */
package com.cydelor.render.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils {

	public static InputStream openStream(Context ctx, String path, int encryptType) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		InputStream stream = null;

		try {
			// A missing file gives null before any stream is opened. A missing asset makes open
			// throw, which the catch absorbs, so null comes back in that case too.
			if (path.startsWith("/")) {
				File file = new File(path);
				if (!file.exists()) {
					return null;
				}

				stream = new FileInputStream(path);
			} else {
				stream = ctx.getAssets().open(path);
			}

			// Type 1 streams are read fully into memory with every byte bit-inverted; the source
			// stream is closed once copied.
			if (encryptType == 1) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int read;
				while ((read = stream.read(buffer)) != -1) {
					for (int i = 0; i < read; i++) {
						// Bitwise NOT undoes itself, so applying it twice restores the byte. For
						// example, 0x0F becomes 0xF0 and then 0x0F again.
						buffer[i] = (byte) ~buffer[i];
					}
					output.write(buffer, 0, read);
				}

				byte[] data = output.toByteArray();
				// The file or asset stream is closed here, because the caller receives only the
				// in-memory copy.
				closeQuietly(stream);
				stream = new ByteArrayInputStream(data);

				output.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	public static InputStream wrapBytes(byte[] content, int encryptType) {
		if (content == null || content.length == 0) {
			return null;
		}

		InputStream stream = null;

		try {
			stream = new ByteArrayInputStream(content);

			if (encryptType == 1) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int read;
				while ((read = stream.read(buffer)) != -1) {
					for (int i = 0; i < read; i++) {
						buffer[i] = (byte) ~buffer[i];
					}
					output.write(buffer, 0, read);
				}

				byte[] data = output.toByteArray();
				// The caller's content array is left unchanged, and the inverted bytes live in a
				// new array.
				stream = new ByteArrayInputStream(data);

				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	public static void closeQuietly(InputStream input) {
		// The cast selects the Closeable overload. Without it, this method would call itself
		// endlessly.
		closeQuietly((Closeable) input);
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String readText(InputStream is) {
		if (is == null) {
			return null;
		}

		try {
			StringBuilder builder = new StringBuilder();

			// No charset is given, so the platform default charset decodes the bytes.
			InputStreamReader reader = new InputStreamReader(is);
			char[] chars = new char[1024];
			int read;

			while ((read = reader.read(chars)) > 0) {
				builder.append(chars, 0, read);
			}

			return builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(is);
		}
	}
}
