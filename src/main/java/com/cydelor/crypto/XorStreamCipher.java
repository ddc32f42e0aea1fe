/*
 * Inverts every bit of each byte in 1024-byte chunks; the caller closes both streams.
 */
package com.cydelor.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XorStreamCipher {
    private static byte[] key = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    private static String algorithm = "DES";

    /**
     * 立即对数据进行编解码处理
     */
    public void apply(InputStream input, OutputStream output) throws IOException {
        xorStream(input, output);
    }

    /**
     * 异或处理，编码和解码方法相同
     */
    private static void xorStream(InputStream input, OutputStream output) throws IOException {

        byte[] buf = new byte[1024];

        int len;
        // Only len bytes are written, since the last read may fill part of the buffer.
        while ((len = input.read(buf)) != -1) {
            for (int i = 0; i < len; i++) {
                // 0x3C becomes 0xC3, and a second pass gives 0x3C again.
                buf[i] ^= 0xFF;
            }
            output.write(buf, 0, len);
        }
    }

}
