/*
 * Opens template files like its parent, but passes each stream's whole content through
 * StreamCrypto.xorStream into memory. It returns a byte-array stream over the result, so the
 * source stream is already closed when callers receive it.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.AppHelper2;
import com.melnetor.util.StreamCrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTemplate extends FolderTemplate {

	private StreamCrypto streamCopier = null;
	
	public StreamTemplate(Context context, String path) {
		super(context, path);
		
		streamCopier = new StreamCrypto();
	}
	
	@Override
	protected InputStream openStream(String path) {
		InputStream is = null;
		is = super.openStream(path);
		if(is == null) return null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			streamCopier.xorStream(is, baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppHelper2.closeQuietly(baos);
		AppHelper2.closeQuietly(is);
		is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}	
}
