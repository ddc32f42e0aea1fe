/*
 * Holds one media unit: its timestamps, type, flag and the byte range from offset to offset plus
 * size in a ByteBuffer. The sized constructor allocates a direct buffer, while lockBuffer stores a
 * reference to a caller's buffer without copying it. unLockBuffer and destroy both just drop that
 * reference. Fields are package-private, so code in the same package can fill them directly.
 */
package com.cydelor.codecsdk.base.bean;

import java.nio.ByteBuffer;

/**
 * 媒体基础数据结构
 */
public final class Packet {

    long dts;               // 解码时间戳，时钟时间. decoder time stamp
    long pts;               // 呈现时间戳，时钟时间. presentation time stamp
    long time;              // 当前时间
    /**
     * internalPtr is only stored and returned here; nothing in this class reads it.
     */
    long internalPtr;

    int type;               // 媒体类型,  1: audio, 2: video
    int flag;               // 标记
    int offset;             // 偏移量(字节). 针对同一个缓冲区
    int size;               // 数据大小(字节)

    boolean eof;
    ByteBuffer buffer;      // 字节缓冲区

    /**
     * 构造
     */
    public Packet() {
    }

    /**
     * 构造
     *
     * @param type 媒体类型
     * @param size 缓冲区大小
     */
    public Packet(int type, int size) {
        this.type = type;
        // size stays 0 here, because the capacity sets only the buffer; callers record the valid
        // length with setSize.
        this.buffer = ByteBuffer.allocateDirect(size);  // 创建缓冲区
    }

    /**
     * 将buffer锁定为当前操作的缓冲区
     *
     * @param buffer 缓冲区
     * @param offset 偏移(字节)
     */
    public void lockBuffer(ByteBuffer buffer, int offset) {
        // offset is replaced along with the buffer, while size keeps its previous value.
        this.buffer = buffer;
        this.offset = offset;
    }

    /**
     * 取消缓冲区锁定
     */
    public void unLockBuffer() {
        this.buffer = null;
    }

    // getter

    public int getType() {
        return type;
    }

    public void setInternalPtr(long internalPtr) {
        this.internalPtr = internalPtr;
    }

    public long getInternalPtr() {
        return internalPtr;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public long getDts() {
        return dts;
    }

    public long getPts() {
        return pts;
    }

    public boolean isEof() {
        return eof;
    }

    public long getTime() {
        return time;
    }

    public int getFlag() {
        return flag;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    // setter
    public void setDts(long dts) {
        this.dts = dts;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void destroy() {
        this.buffer = null;
    }

    @Override
    public String toString() {
        // time, internalPtr and buffer are left out of the text.
        return "Packet{" +
                "dts=" + dts +
                ", pts=" + pts +
                ", eof=" + eof +
                ", type=" + type +
                ", flag=" + flag +
                ", offset=" + offset +
                ", size=" + size +
                '}';
    }
}
