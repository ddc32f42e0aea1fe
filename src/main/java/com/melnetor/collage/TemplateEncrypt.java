/*
 * Template variant whose template files are stored encrypted: each stream the base class opens is
 * fully decrypted into memory with CipherUtil and returned as a byte-array stream.
 */
package com.melnetor.collage;

import android.content.Context;

import com.melnetor.util.CipherUtil;
import com.melnetor.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TemplateEncrypt extends Template {

	private CipherUtil mCipherUtil = null; 
	
	public TemplateEncrypt(Context c, String _tplFolder ){
		super( c, _tplFolder );
		mCipherUtil = new CipherUtil();
	}

	@Override
	protected InputStream openDecrypted(String filepath) {
		InputStream is = super.openDecrypted(filepath);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
        try {
			// If decryption throws, the trace is printed and whatever bytes were written so far,
			// possibly none, are still returned.
			mCipherUtil.decrypt(is, bos);
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        CommonUtil.closeSilently(bos);
        CommonUtil.closeSilently(is);
        byte[] decryptedBytes = bos.toByteArray();
        
        return new ByteArrayInputStream(decryptedBytes);
	}
}
