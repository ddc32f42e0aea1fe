package com.cydelor.advanceditor.editbase.base;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/*
    A ByteArrayOutputStream that exposes its internal buffer.
 */
public class PooledByteStream extends ByteArrayOutputStream {
    /*
        The shared buffer
     */
    public final static byte[] sharedBuffer = new byte[16384];

    /*
        Holder for a shared instance of the class.
     */
    public final static AtomicReference<PooledByteStream> instance = new AtomicReference<PooledByteStream>();


    /*
        Buffer Getter
     */
    public byte[] getBuffer() {
        // Returns the live internal array, not a copy. Its length is capacity, so only the first
        // size() bytes are valid.
        return buf;
    }
}
