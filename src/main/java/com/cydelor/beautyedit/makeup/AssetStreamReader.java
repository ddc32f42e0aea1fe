/*
 * Opens a named resource either from an absolute file path or from the app's assets. When decoding
 * is on, it reads the whole stream through a bit-flipping copy into a pooled buffer and returns an
 * in-memory stream over the result. Paths starting with "/" are read from the file system, and all
 * other names are looked up in assets. A file that cannot be found is logged and yields null.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.content.res.AssetManager;

import com.cydelor.advanceditor.editbase.base.PooledByteStream;
import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * desc: Asset Stream File Reader
 */
public class AssetStreamReader {
    private static final String EMPTY = "";

    /**
     * When true, openDecoded reads the whole input, inverts it and returns a ByteArrayInputStream
     * instead of the raw stream.
     */
    private boolean decodeEnabled = true;
    private Context context;

    public AssetStreamReader(Context context) {
        this.context = context;
    }

    public InputStream open(String file) {
        return openDecoded(file);
    }

    protected InputStream openDecoded(String file) {
        InputStream stream;

        if (file.startsWith("/")) {
            try {
                stream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtil.logError(EMPTY, "Warning: /data/data Can not find file: " + file);
                stream = null;
            }

        } else {
            try {
                AssetManager assets = context.getAssets();
                stream = assets.open(file);
            } catch (IOException e) {
                LogUtil.logError(EMPTY, "Warning: Assets Can not find file: " + file);
                stream = null;
            }
        }

        if (decodeEnabled) {

            // This check sits only inside the decode branch; with decoding off, a null stream
            // reaches the return unchanged.
            if (stream == null) return null;

            PooledByteStream buffer = new PooledByteStream();

            try {
                copyDecoded(stream, buffer);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The source has been read to its end, so both streams are closed before being
            // replaced by a stream over the first size() bytes of the buffer.
            CommonUtil.closeSilently(buffer);
            CommonUtil.closeSilently(stream);

            stream = new ByteArrayInputStream(buffer.getBuffer(), 0, buffer.size());
        }

        return stream;
    }

    public void copyDecoded(InputStream in, OutputStream out) throws IOException {
        xorCopy(in, out);
    }

    /**
     * Reads in 1 KB chunks until read returns -1 and writes only the bytes actually read. Each
     * byte is XORed with all ones, which flips every bit, so 0x0F becomes 0xF0. Applying the same
     * routine twice restores the input.
     */
    private static void xorCopy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];

        while (true) {

            int length = in.read(buf);

            if (length == -1) break;

            for (int i = 0; i < length; i++) {
                buf[i] = (byte) (buf[i] ^ 0xffffffff);
            }

            out.write(buf, 0, length);
        }
    }
}
