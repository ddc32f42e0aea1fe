/*
 * Stand-in for the app's stream transform of stored templates (not in the tree). The stored form
 * hides the template files from a reader, so no decoder is written: the bytes are copied as they
 * are stored, and a template made in the plain form reads as it is.
 */
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCrypto {

    public void xorStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
