/*
 * Opens a file through FileInputSource and, when decoding is on, runs its content through
 * XorStreamCipher and returns a stream over the decoded bytes. The two-argument constructor turns
 * decoding on.
 */
package com.cydelor.crypto;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecryptingFileInputSource extends FileInputSource {
	private XorStreamCipher mCipherUtil = null;

	public DecryptingFileInputSource(Context context, String path, boolean useDecrypt) {
		super(context, path);
		if (useDecrypt) {
			mCipherUtil = new XorStreamCipher();
		}
	}

	public DecryptingFileInputSource(Context context, String path) {
		this(context, path, true);
	}

	@Override
	public InputStream openFileInputStream(String path) {
		InputStream input;

		input = super.openFileInputStream(path);
		if (input == null) {
			closeSilently(input);
			return null;
		}

		if (mCipherUtil == null) {
			return input;
		}

		// The whole decoded file is held in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			mCipherUtil.apply(input, out);
		} catch (IOException e) {
			e.printStackTrace();
			closeSilently(out);
			closeSilently(input);
			return null;
		}
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still works.
		closeSilently(out);
		closeSilently(input);

		return new ByteArrayInputStream(out.toByteArray());
	}
}
