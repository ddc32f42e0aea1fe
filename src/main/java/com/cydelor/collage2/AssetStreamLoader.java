/*
 * Wraps the stream opening inherited from ThumbnailLoader so that each entry opened through
 * openStream is first passed through StreamCrypto.xorStream and then returned as an in-memory
 * stream. Subclasses that read template files therefore receive the processed bytes rather than
 * the raw entry.
 */
package com.cydelor.collage2;

import android.content.Context;

import com.melnetor.util.AppHelper2;
import com.melnetor.util.StreamCrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetStreamLoader extends ThumbnailLoader {

    private StreamCrypto streamCopier = null;

    public AssetStreamLoader(Context context, String path) {
        super(context, path);
        streamCopier = new StreamCrypto();
    }

    @Override
    protected InputStream openStream(String entry) {
        // A missing entry yields null, so callers get the same result as the superclass gives for
        // an absent file.
        InputStream in = super.openStream(entry);
        if (in == null) {
            AppHelper2.closeQuietly(in);
            return null;
        }

        // run the raw stream through the crypto helper into memory
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            streamCopier.xorStream(in, out);
        } catch (IOException e) {
            // If the copy throws, the bytes written before the failure are still returned below
            // rather than null.
            e.printStackTrace();
        }

        AppHelper2.closeQuietly(out);
        AppHelper2.closeQuietly(in);

        // Both source streams are already closed, so the returned stream holds no file handle; the
        // whole entry is buffered in memory.
        return new ByteArrayInputStream(out.toByteArray());
    }

}
