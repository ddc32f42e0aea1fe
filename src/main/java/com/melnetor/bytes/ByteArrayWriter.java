/*
 * Growable OutputStream whose first count bytes in the array are valid. Writes call
 * ensureCapacity, which grows the array through BytePool.INSTANCE, copies the old contents over
 * and releases the old array. close releases the current array to the same pool.
 */
package com.melnetor.bytes;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ByteArrayWriter extends OutputStream {

    protected byte buf[];
    protected int count;

    public ByteArrayWriter() {
        this(4096);
    }


    public ByteArrayWriter(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("Negative initial size: " + size);
        }
        buf = new byte[size];
    }


    private void ensureCapacity(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - buf.length > 0)
            grow(minCapacity);
    }


    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;


    /**
     * Doubles the capacity, or jumps straight to minCapacity when doubling is too small: from 4096
     * with count 0, writing 5000 bytes gives 8192 and writing 10000 gives 10000.
     */
    private void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = buf.length;
        int newCapacity = oldCapacity << 1;
        if (newCapacity - minCapacity < 0) {
            newCapacity = minCapacity;
        }

        // Near the limit, capacity is capped at MAX_ARRAY_SIZE, or at Integer.MAX_VALUE when more
        // than that is needed.
        if (newCapacity - MAX_ARRAY_SIZE > 0) {
            newCapacity = hugeCapacity(minCapacity);
        }

        byte[] newBuf = BytePool.INSTANCE.obtain(newCapacity);
        System.arraycopy(buf, 0, newBuf, 0, Math.min(buf.length, newCapacity));
        byte[] oldBuf = this.buf;
        this.buf = newBuf;
        BytePool.INSTANCE.release(oldBuf);
    }


    private static int hugeCapacity(int minCapacity) {
        // A negative minCapacity means count plus len overflowed int.
        if (minCapacity < 0) {
            throw new OutOfMemoryError();
        }
        return (minCapacity > MAX_ARRAY_SIZE) ? Integer.MAX_VALUE : MAX_ARRAY_SIZE;
    }


    @Override
    public synchronized void write(int b) {
        ensureCapacity(count + 1);
        // Only the low 8 bits of b are stored.
        buf[count] = (byte) b;
        count += 1;
    }

    @Override
    public synchronized void write(byte b[], int off, int len) {
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) - b.length > 0)) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(count + len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }


    public synchronized byte[] toByteArray() {
        // Copies only the count written bytes, not the spare capacity.
        return Arrays.copyOf(buf, count);
    }


    @Override
    public synchronized String toString() {
        // Decodes the bytes with the platform default charset.
        return new String(buf, 0, count);
    }

    @Override
    public synchronized void close() throws IOException {
        BytePool.INSTANCE.release(buf);
    }

}
