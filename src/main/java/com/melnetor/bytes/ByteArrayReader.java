/*
 * InputStream over a whole byte array, tracking a read position, a mark and an end index; close
 * hands the array to BytePool.INSTANCE.release.
 */
package com.melnetor.bytes;

import java.io.IOException;
import java.io.InputStream;

public class ByteArrayReader extends InputStream {


    protected byte[] buf;

    protected int pos;

    protected int markPos = 0;


    protected int count;


    public ByteArrayReader(byte[] buf) {
        this.buf = buf;
        this.pos = 0;
        this.count = buf.length;
    }


    @Override
    public synchronized int read() {
        // Masking with 0xff maps each byte to 0..255, leaving -1 to mean end of data.
        return pos < count ? (buf[pos++] & 0xff) : -1;
    }


    @Override
    public synchronized int read(byte b[], int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }

        // End of data returns -1 before the length check, so a zero-length read at the end also
        // gives -1.
        if (pos >= count) {
            return -1;
        }

        int avail = count - pos;
        if (len > avail) {
            len = avail;
        }
        if (len <= 0) {
            return 0;
        }
        System.arraycopy(buf, pos, b, off, len);
        pos += len;
        return len;
    }


    @Override
    public synchronized long skip(long n) {
        // Clamps to the remaining bytes, and to zero for negative n: with count 10 and pos 7,
        // skip(5) moves 3.
        long k = count - pos;
        if (n < k) {
            k = n < 0 ? 0 : n;
        }

        pos += k;
        return k;
    }


    @Override
    public synchronized int available() {
        return count - pos;
    }


    @Override
    public boolean markSupported() {
        return true;
    }


    @Override
    public void mark(int readAheadLimit) {
        // readAheadLimit is ignored because all the data stays in memory; before any mark, reset
        // rewinds to 0.
        markPos = pos;
    }


    @Override
    public synchronized void reset() {
        pos = markPos;
    }


    @Override
    public synchronized void close() throws IOException {
        BytePool.INSTANCE.release(buf);
    }

}
