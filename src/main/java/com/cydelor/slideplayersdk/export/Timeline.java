/*
 * Drives a playback clock on its own HandlerThread. Play, pause, resume, stop, hold and lifecycle
 * calls post numbered op messages. On that thread, handleOp advances the position by elapsed
 * uptime while running, reports each op and tick to a TimelineListener, and reposts a tick aligned
 * to the next interval boundary. The caller-side state field changes when an op is posted, while
 * isRunning changes only when the handler thread handles it. prepare must come first: until its op
 * 1 is handled, play, resume, pause and stop are cached in a RunnableQueue and replayed in call
 * order once isInit is set.
 */
package com.cydelor.slideplayersdk.export;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

final class Timeline {
    private final HandlerThread thread;
    private final Handler handler;

    private TimelineListener listener;
    private long duration = 0;
    /**
     * Tick length in whole milliseconds, exactInterval rounded up by prepare; seeks snap to
     * multiples of it and ticks are aligned to it.
     */
    private int interval = 40;
    private float exactInterval = 40.0F;

    /**
     * Uptime of the last handled message; handleOp adds the uptime elapsed since then to fakeTime
     * while running.
     */
    private long updateTime = 0;
    /**
     * Current position in milliseconds, written on the handler thread and also by prepare and seek
     * on the caller's thread.
     */
    private long fakeTime = 0;
    /**
     * Wall-clock time of the last seek that canSeekNow let through.
     */
    private long lastSeekTime = 0;

    private static final int STATE_NONE = -100;
    private static final int STATE_STOPPED = 300;
    private static final int STATE_PAUSED = 200;
    private static final int STATE_PLAYING = 100;

    /**
     * Captured by onActivityPause so onActivityResume knows whether playback was running.
     */
    private int savedState = STATE_NONE;
    /**
     * State when a hold began, read when the hold ends to decide between resuming and staying
     * paused.
     */
    private int stateBeforeHold = STATE_NONE;
    private int state = STATE_NONE;
    private boolean holdSeek = false;
    private volatile boolean shouldDestroy = false;

    private volatile boolean isInit = false;

    private final RunnableQueue pending = new RunnableQueue();

    /**
     * Handler-thread view of whether time advances: set when Play or Resume is handled, cleared
     * when Pause or Stop is handled.
     */
    private Boolean isRunning = false;

    private final Object timeLock = new Object();


    private static class RunnableQueue {
        private final byte[] lock = new byte[0];
        private final List<Runnable> pending = new ArrayList<>();
        private boolean isFlushed = false;

        /**
         * Once flushed, later calls run at once; the isFlushed check is made under the lock, so an
         * op cached while a flush is in progress runs after the list has run.
         */
        private void enqueue(Runnable runnable) {
            synchronized (lock) {
                if (isFlushed) {
                    runnable.run();
                    return;
                }
                pending.add(runnable);
            }
        }

        private void reset() {
            synchronized (lock) {
                isFlushed = false;
            }
        }

        /**
         * Runnables run while the lock is held, so one that enqueues again on the same queue does
         * not deadlock (the lock is reentrant) and runs at once, since the queue is already
         * marked flushed.
         */
        private void flush() {
            synchronized (lock) {
                isFlushed = true;
                for (Runnable runnable : pending) {
                    runnable.run();
                }
                pending.clear();
            }
        }
    }

    /**
     * Indexed by op number and used only in log lines; the tick message 100 has no entry.
     */
    static interface OpNames {
        String[] opNames = {
                "None",
                "Prepare",
                "Play",
                "Resume",
                "Pause",
                "Stop",
                "ReActive",
                "InActive",
                "Seek",
                "HoldSeek",
        };
    }

    static final String TAG = "SPCTimeLine";
    /**
     * fromSuspended is true when the op was posted with flag 2, as lifecycle, hold and restart
     * calls do.
     */
    static interface TimelineListener {
        void onOpEvent(Timeline who, int op, boolean fromSuspended);
        void onTimeUpdate(Timeline who, long time);
        void onHoldSeek(Timeline who, boolean holdSeek);
        void onSeekDone(Timeline who, long time);
    }

    Timeline(TimelineListener l) {
        listener = l;
        thread = new HandlerThread("SPCTimeLine");
        thread.setPriority(Thread.MAX_PRIORITY - 2);
        thread.start();

        // Ops and ticks alike go through handleOp on this thread, so onOpEvent and onTimeUpdate
        // run here, while onHoldSeek and onSeekDone run on the caller's thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    handleOp(msg.what, msg.arg1);
                }
            }
        };
    }

    void prepare(int duration, int startTime, float exactInterval) {
        this.duration = duration;
        this.exactInterval = exactInterval;
        // For example, exactInterval 33.33 gives interval 34.
        this.interval = (int) Math.ceil(exactInterval);
        Logger.log(TAG, "interval: " + this.interval);

        // A start time outside the open range (0, duration) leaves fakeTime at its previous value.
        if (startTime > 0 && startTime < this.duration) {
            fakeTime = startTime;
        }

        state = STATE_NONE;
        holdSeek = false;
        // Clearing the flushed flag and isInit makes later play, pause, resume and stop calls
        // cache again until this prepare's op 1 is handled.
        pending.reset();
        isInit = false;

        // If not ready (zero interval or duration, or destroyed), op 1 is never sent, so isInit
        // stays false and cached ops are never replayed.
        if (isReady()) {
            sendOp(1, (int) fakeTime);
        }
    }

    boolean isReady() {
        return this.interval > 0 && this.duration > 0 && !shouldDestroy;
    }

    void onActivityResume() {
        final boolean isRunningBefore = savedState == STATE_PLAYING;
        Logger.log(TAG, "lifecycle onActivityResume; isRunning before: " + isRunningBefore);
        sendOp(6, 2);
        if (isRunningBefore) {
            resume();
        }
        savedState = STATE_NONE;
    }

    void onActivityPause() {
        Logger.log(TAG, "lifecycle onActivityPause; isRunning: " + (state == STATE_PLAYING));
        // Read before pause() switches state to paused.
        savedState = state;
        pause();
        sendOp(7, 2);
    }

    private void doPlay(int flag) {
        Logger.log(TAG, "lifecycle op play");
        sendOp(2, flag);
        state = STATE_PLAYING;
    }

    private void doResume(int flag) {
        Logger.log(TAG, "lifecycle op resume");
        sendOp(3, flag);
        state = STATE_PLAYING;
    }

    private void doPause(int flag) {
        Logger.log(TAG, "lifecycle op pause");
        state = STATE_PAUSED;
        sendOp(4, flag);
    }

    private void doStop(int flag) {
        Logger.log(TAG, "lifecycle op stop");
        state = STATE_STOPPED;
        // STATE_PLAYING equals 100, the tick message, so queued ticks are dropped before Stop is
        // posted.
        removeOps(STATE_PLAYING);
        sendOp(5, flag);
    }

    void play() {
        if (isInit) {
            doPlay(0);
        } else {
            cacheOp(2, 0);
        }
    }

    void resume() {
        if (isInit) {
            // From stopped, flag 1 makes handleOp reset the position to 0 before time runs again.
            if (state == STATE_STOPPED) {
                doResume(1);
            } else {
                doResume(0);
            }
        } else {
            cacheOp(3, 0);
        }
    }

    void pause() {
        if (isInit) {
            doPause(0);
        } else {
            cacheOp(4, 0);
        }
    }

    void stop() {
        if (isInit) {
            doStop(0);
        } else {
            cacheOp(5, 0);
        }
    }

    void restart() {
        // Unlike stop() and play(), runs without checking isInit.
        doStop(2);
        doPlay(2);
    }

    void setHoldSeek(boolean toHold) {
        // Holding is ignored before prepare has been handled.
        if (!isInit) {
            return;
        }
        if (toHold) {
            this.holdSeek = true;
            stateBeforeHold = state;
            Logger.log(TAG, "lifecycle op holdSeek start");

            if (isPlaying()) {
                doPause(2);
            }
            // Drops the tick chain and starts a hold loop on op 8, which refreshes updateTime on
            // each pass without advancing the position.
            removeOps(STATE_PLAYING);
            sendEmptyOp(8);
            notifyHold(true);
        } else {
            if (holdSeek) {
                notifyHold(false);
                holdSeek = false;
                if (stateBeforeHold == STATE_PLAYING) {
                    doResume(2);
                }
                // Leaving state paused instead of stopped makes a later resume() send flag 0, so
                // the held position is kept rather than zeroed.
                if (stateBeforeHold == STATE_STOPPED) {
                    state = STATE_PAUSED;
                }
                stateBeforeHold = STATE_NONE;
                Logger.log(TAG, "lifecycle op holdSeek end");
            }
        }
    }

    void seek(long time) {
        if (!isInit || shouldDestroy) {
            return;
        }
        // Throttled seeks are dropped; an accepted one posts no message but sets the position
        // directly, snapped down to an interval multiple: time 1234 with interval 40 gives 1200.
        if (canSeekNow()) {
            synchronized (timeLock) {
                fakeTime = time / interval * interval;
            }
            Logger.log(TAG, "lifecycle op seek: " + fakeTime);
            notifySeek(fakeTime);
        }
    }

    void destroy() {
        Logger.log(TAG, "lifecycle destroy");
        // Makes isReady false, so any message still handled stops notifying and rescheduling.
        shouldDestroy = true;
        state = STATE_NONE;
        holdSeek = false;
        removeOps(8, 100);
        try {
            // quit discards messages still queued, and join waits until the thread has ended
            // before the listener is cleared.
            thread.quit();
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener = null;
    }

    private boolean canSeekNow() {
        final long nowTime = System.currentTimeMillis();
        // At most one seek per two intervals, that is 80 ms when interval is 40.
        if (nowTime - lastSeekTime >= interval * 2) {
            lastSeekTime = nowTime;
            return true;
        }
        return false;
    }

    private void sendEmptyOp(int op) {
        handler.sendEmptyMessage(op);
    }

    private void sendOp(int op, int flag) {
        Message message = handler.obtainMessage();
        message.what = op;
        message.arg1 = flag;
        handler.sendMessage(message);
    }

    private void removeOps(int... ops) {
        for (int op : ops) {
            handler.removeMessages(op);
        }
    }

    private void cacheOp(int op, long flag) {
        Logger.d(TAG, "lifecycle not prepared, cache OP " + OpNames.opNames[op] + ", extra: " + flag);
        pending.enqueue(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "lifecycle prepared, send cache OP " + OpNames.opNames[op] + ", extra: " + flag);
                // Only ops 2 to 5 are replayed; each posts a fresh message behind the op 1 being
                // handled.
                if (op == 2) {
                    doPlay((int) flag);
                }

                if (op == 3) {
                    doResume((int) flag);
                }

                if (op == 4) {
                    doPause((int) flag);
                }

                if (op == 5) {
                    doStop((int) flag);
                }
            }
        });
    }

    private void flushCache() {
        pending.flush();
    }

    // op is an index into OpNames.opNames; 100 is the periodic tick message
    private void handleOp(int op, int flag) {
        final long now = SystemClock.uptimeMillis();
        // update state
        if (op == 2 || op == 3) {
            isRunning = true;
        }
        if (op == 4 || op == 5) {
            isRunning = false;
        }
        // Op 1 carries the start position in arg1.
        if (op == 1) {
            updateTime = now;
            fakeTime = flag;
        }
        if (op == 2) {
            updateTime = now;
            fakeTime = 0;
        }
        // Resetting updateTime keeps the time spent paused, or spent in a hold pass, out of the
        // next delta.
        if (op == 3 || op == 8) {
            updateTime = now;
        }
        // Applies to any op posted with flag 1, not only Resume.
        if (flag == 1) {
            fakeTime = 0;
        }

        // update Time
        final long delta = now - updateTime;
        if (!holdSeek && isRunning) {
            synchronized (timeLock) {
                fakeTime += delta;
                // Capped at duration; ticks keep coming at that position until something pauses or
                // stops.
                fakeTime = Math.min(duration, fakeTime);
            }
        }
        updateTime = now;

        if (isReady()) {
            // Only ops 1 to 7 are reported; hold passes (8) and ticks (100) are not.
            if (isValidOp(op)) {
                Logger.log(TAG, "OpEvent: " + OpNames.opNames[op] + ", current: " + fakeTime);
                notifyOp(op, flag == 2);
            }
            if (op == 1) {
                isInit = true;
                // Cached ops run here on the handler thread, in the order they were called.
                flushCache();
            }

            // Returning before the reschedule step ends the tick chain.
            if (op == 5) {
                fakeTime = 0;
                return;
            }

            if (!holdSeek && isRunning && op != 8) {
                Logger.log(TAG, "updateTime, current: " + fakeTime
                        + ", period: " + delta + ", delta: " + fakeTime % interval);
                notifyTime(fakeTime);
            }

            if (holdSeek || isRunning) {
                // sleep until the next interval boundary before scheduling the next tick
                long preTime = fakeTime + SystemClock.uptimeMillis() - updateTime;
                // The sleep blocks this thread, so ops posted meanwhile wait behind it.
                ThreadUtils.sleepQuietly(interval - (preTime % interval));
                // Removing first keeps a single chain alive even if another tick or hold pass was
                // already queued.
                removeOps(8, 100);
                sendEmptyOp(holdSeek ? 8 : 100);
            }
        }
    }

    boolean isHolding() {
        return holdSeek;
    }

    boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    long getPosition() {
        return fakeTime;
    }

    long toFrames(long ms) {
        // ms / interval is integer division: ms 1000, interval 34 and exactInterval 33.33 give 29
        // * 33.33 = 966.57, rounded up to 967.
        return (long) Math.ceil(ms / interval * exactInterval);
    }

    int getState() {
        return state;
    }

    // notify Listener
    private void notifyOp(int op, boolean render) {
        // Reads the field once, so destroy clearing it between the check and the call cannot cause
        // a null call.
        TimelineListener listener = this.listener;
        if (listener != null) {
            listener.onOpEvent(this, op, render);
        }
    }

    private void notifyTime(long time) {
        TimelineListener listener = this.listener;
        if (listener != null) {
            listener.onTimeUpdate(this, time);
        }
    }

    private void notifyHold(boolean hold) {
        TimelineListener listener = this.listener;
        if (listener != null) {
            listener.onHoldSeek(this, hold);
        }
    }

    private void notifySeek(long time) {
        TimelineListener listener = this.listener;
        if (listener != null) {
            listener.onSeekDone(this, time);
        }
    }

    private boolean isValidOp(int op) {
        return op >= 1 && op < 8;
    }
}
