package com.pelnefen.game.base.bean;

/**
 * Progress of an upload: bytes written so far out of the total, and the percentage.
 */
public class ProgressBean {
    private final long totalBytesWritten;
    private final long totalBytesExpectedToWrite;

    public ProgressBean(long totalBytesWritten, long totalBytesExpectedToWrite) {
        this.totalBytesWritten = totalBytesWritten;
        this.totalBytesExpectedToWrite = totalBytesExpectedToWrite;
    }

    public int getProgress() {
        return totalBytesExpectedToWrite <= 0 ? 0 : (int) (totalBytesWritten * 100 / totalBytesExpectedToWrite);
    }

    public long getTotalBytesWritten() { return totalBytesWritten; }
    public long getTotalBytesExpectedToWrite() { return totalBytesExpectedToWrite; }
}
