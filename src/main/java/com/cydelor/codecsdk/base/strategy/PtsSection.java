/*
 * A mutable pair of times used as a search interval, where -1 marks an unset bound.
 * VideoPtsManager writes start and end directly through package access.
 */
package com.cydelor.codecsdk.base.strategy;

/**
 * 用于选点的区间
 */
@SuppressWarnings("unused")
public final class PtsSection {
    long start = -1;
    long end = -1;

    public PtsSection() {
    }

    public PtsSection(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * [5, 5] is valid, while the default [-1, -1] and a reversed pair such as [9, 3] are not.
     */
    public boolean isValid() {
        return start >= 0 && end >= 0 && start <= end;
    }

    /**
     * 直接执行浅拷贝
     */
    public void copyFrom(PtsSection other) {
        this.start = other.start;
        this.end = other.end;
    }

    public void set(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
