/*
 * Hands out 16 KiB byte arrays and reuses returned ones. obtain polls a shared deque under its
 * lock and allocates only when the deque is empty; PooledArray.close pushes the array back.
 */
package com.melnetor.pool;

import java.io.Closeable;
import java.util.ArrayDeque;

/**
 * Pool of 16 KiB scratch arrays (BitmapFactory's inTempStorage); closing a PooledArray hands its
 * array back for the next obtain.
 */
public class ByteArrayPool {

    private static final int SIZE = 16 * 1024;
    private static final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public static PooledArray obtain() {
        byte[] array;
        synchronized (free) {
            array = free.poll();
        }
        // A reused array still holds whatever its last user wrote.
        return new PooledArray(array != null ? array : new byte[SIZE]);
    }

    public static class PooledArray implements Closeable {
        private byte[] array;

        PooledArray(byte[] array) {
            this.array = array;
        }

        public byte[] getArray() {
            return array;
        }

        @Override
        public void close() {
            // Nulling the array after the push makes a second close do nothing, so no array is
            // pooled twice; getArray returns null after close.
            if (array != null) {
                synchronized (free) {
                    free.push(array);
                }
                array = null;
            }
        }
    }
}
