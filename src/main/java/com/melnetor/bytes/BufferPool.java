/*
 * Single-slot recycler of 16 KiB byte arrays: obtain takes the parked array or allocates a new
 * one, and close parks it again, replacing any array already parked.
 */
package com.melnetor.bytes;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicReference;

public class BufferPool {

    private static final AtomicReference<byte[]> pool = new AtomicReference<>();


    public static PooledBuffer obtain() {
        // getAndSet gives the parked array to only one caller, so concurrent callers allocate
        // fresh arrays.
        byte[] buffer = pool.getAndSet(null);
        if (buffer == null) buffer = new byte[16 * 1024];
        final byte[] bytes = buffer;
        return new PooledBuffer() {
            @Override
            public byte[] getBytes() {
                return bytes;
            }

            @Override
            public void close() {
                pool.set(bytes);
            }
        };
    }


    public interface PooledBuffer extends Closeable {
        byte[] getBytes();
    }

}
