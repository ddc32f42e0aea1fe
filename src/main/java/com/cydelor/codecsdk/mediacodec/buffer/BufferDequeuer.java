/*
 * Collects decoded output buffers reported by a MediaCodec, keeps them in a list guarded by a spin
 * lock, and tracks the pts span they cover in milliseconds. onOutputBuffer turns each callback
 * into an OutputBuffer and appends it. Consumers then take frames with pollBuffer or removeBuffer,
 * or call waitBuffer to discard frames until the target time is covered. Each add, remove and
 * clear refreshes the range through updatePts under the lock. The end-of-stream flag and the last
 * pts are volatile because the codec callback thread writes them while other threads read them.
 */
package com.cydelor.codecsdk.mediacodec.buffer;

import android.media.MediaCodec;

import com.cydelor.codecsdk.base.lock.Lock;
import com.cydelor.codecsdk.base.lock.SpinLock;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.codecsdk.base.strategy.PtsSection;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;

/**
 * Queue of decoded output buffers, kept in pts order
 */
public final class BufferDequeuer {
    private static final String TAG = "BufferDequeuerMC";

    private final byte[] emptyLock = new byte[0];
    /**
     * Held in arrival order; updatePts reads the first element as the earliest pts and the last as
     * the latest, so that only holds while the codec emits buffers in increasing pts.
     */
    private final ArrayList<OutputBuffer> buffers;
    private final PtsSection ptsRange;

    Lock lock = new SpinLock();

    private volatile boolean endOfStream = false;
    /**
     * Pts of the newest non-EOS output, used as the collapsed range once the list drains after end
     * of stream.
     */
    private volatile long lastPts = -1;

    public BufferDequeuer() {
        this.buffers = new ArrayList<>(1000);
        this.ptsRange = new PtsSection();
    }

    public void onOutputBuffer(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        Logger.debug(TAG, "out buffer index: " + index + " ,size: " + info.size);

        // BufferInfo times are microseconds, so 1500000 becomes 1500 ms here.
        final long decodeTime = info.presentationTimeUs / 1000;
        final boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (eos) {
            Logger.debug(TAG, "decoder output EOS");
            endOfStream = true;
        } else {
            endOfStream = false;
            lastPts = decodeTime;
        }
        Logger.debug(TAG, "queueOutputBuffer, decodeTime: " + decodeTime);

        OutputBuffer buf = new OutputBuffer(codec, index, decodeTime, info);
        // Zero-size outputs, such as a bare EOS marker, still update the flags above but never
        // enter the list.
        if (info.size > 0) {
            addBuffer(buf);
        }
    }

    /**
     * Drops buffers older than the target until one reaches it, EOS is hit
     * or about waitMs one-millisecond polls have passed.
     */
    public void waitBuffer(long target, long waitMs) {
        long cost = 0;
        boolean ret = false;

        while (true) {
            // The latest queued pts decides: while it lies before the target, the oldest buffer is
            // dropped unrendered. Example: target 100 with 40, 60 and 80 queued drops all three,
            // then waits until a buffer at 100 or later arrives, EOS leaves the list empty, or
            // waitMs polls pass; waitMs 0 makes a single pass.
            long pts = ptsRange.getEnd();
            if (!isEmpty()) {
                if (pts < target) {
                    OutputBuffer buf = pollBuffer();
                    if (null != buf) {
                        buf.release(false);
                    }
                } else {
                    ret = true;
                }
            } else {
                if (endOfStream) { //EOS
                    ret = true;
                }
            }

            if (ret || cost >= waitMs) {
                break;
            }
            ThreadUtils.sleepQuietly(1);
            cost++;
        }
        Logger.debug(TAG, "waitBuffer cost time: " + cost + ", EOS: " + endOfStream + ", empty: " + isEmpty());
    }

    public PtsSection getPtsRange() {
        return ptsRange;
    }

    private void updatePts() {
        // With no buffers the range keeps its last value, except after EOS, where it collapses to
        // lastPts so readers see the stream's end.
        if (buffers.isEmpty()) {
            if (endOfStream) {
                ptsRange.set(lastPts, lastPts);
            }
            Logger.debug(TAG, "Buffer empty, pts: " + ptsRange.toString() + ", EOS: " + endOfStream);
            return;
        }

        int count = buffers.size();
        long min = buffers.get(0).pts;
        long max = buffers.get(count - 1).pts;
        ptsRange.set(min, max);
        Logger.debug(TAG, "Buffer pts: " + ptsRange.toString());
    }

    public OutputBuffer removeBuffer(long target, int range) {
        int found = -1;
        OutputBuffer buf = null;
        try {
            lock.lock();
            int size = buffers.size();
            for (int i = 0; i < size; i++) {
                // Picks the first queued buffer within the tolerance in list order, not the
                // closest one, and ignores the sign of range. Example: target 100, range 20, pts
                // 70, 85, 110 returns 85. Returns null when none fits, but the range is still
                // refreshed.
                boolean inRange = Math.abs(target - buffers.get(i).pts) <= Math.abs(range);
                if (inRange) {
                    found = i;
                    break;
                }
            }
            if (found >= 0) {
                buf = buffers.remove(found);
                Logger.debug(TAG, "remove buffer: " + buf.toString());
            }

            updatePts();
        } finally {
            lock.unlock();
        }
        return buf;
    }

    void addBuffer(OutputBuffer buffer) {
        try {
            lock.lock();
            buffers.add(buffer);
            Logger.debug(TAG, "size: " + buffers.size());

            updatePts();
        } finally {
            lock.unlock();
        }
    }

    public OutputBuffer pollBuffer() {
        OutputBuffer ret = null;
        try {
            lock.lock();
            if (buffers.isEmpty()) {
                return null;
            }
            ret = buffers.remove(0);
            updatePts();
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public boolean isEmpty() {
        boolean ret;
        try {
            lock.lock();
            ret = buffers.isEmpty();
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public int size() {
        int ret;
        try {
            lock.lock();
            ret = buffers.size();
        } finally {
            lock.unlock();
        }
        return ret;
    }

    public void flush() {
        try {
            Logger.debug(TAG, "Buffer flush");
            lock.lock();
            buffers.clear();
        } finally {
            lock.unlock();
        }
    }

    public void setEndOfStream(boolean end) {
        endOfStream = end;
    }

    public void setPtsRange(long start, long end) {
        try {
            lock.lock();
            ptsRange.set(start, end);
            Logger.debug(TAG, "Buffer updatePts: " + ptsRange.toString());
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        try {
            lock.lock();
            // Each held buffer goes back to the codec unrendered before the list is emptied.
            for (OutputBuffer buf : buffers) {
                buf.release(false);
            }
            Logger.debug(TAG, "Buffer clear");
            buffers.clear();

            updatePts();
        } finally {
            lock.unlock();
        }
    }

    public boolean isEndOfStream() {
        return endOfStream;
    }

    public void reset() {
        flush();
    }
}
