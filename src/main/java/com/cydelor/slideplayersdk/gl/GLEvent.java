/*
 * Recyclable event record, modelled on Message, that carries a type code, surface key, time, delay
 * and payload to the GL thread. Events come from a static linked-list pool capped at 50 and
 * guarded by one lock. The obtain variants pop an event or allocate one, then fill the fields;
 * recycle clears the fields and pushes the event back.
 */
package com.cydelor.slideplayersdk.gl;

import com.cydelor.common.utils.Logger;

/**
 * @see android.os.Message
 */

@Deprecated
public final class GLEvent {
    public int what = 0;
    @Deprecated
    public int arg1 = 0;
    @Deprecated
    public int surfaceKey = 0;
    /** 时间， 可用于seek */
    public long time;
    /** 延迟事件时间 */
    public long delay;
    public Object data;

    /**
     * Bit 1 is set once an event is recycled and cleared when it is obtained again, so a second
     * recycle of the same event is refused instead of linking it into the pool twice.
     */
    private int flags = 0;

    private static GLEvent sPoolHead;
    private GLEvent nextInPool;
    private static int sPoolSize = 0;
    private static final Object poolLock = new byte[0];

    // 直接使用其他工具方法获取事件
    private GLEvent() {}

    private boolean isInUse() {
        return (flags & 1) == 1;
    }


    /**
     * recycle this event
     */
    public void recycle() {
        if (isInUse()) {
            Logger.warn("GLEvent", "This GLEvent cannot be recycled because it is IN-USE !");
            return;
        }

        reset();
    }

    private void reset() {
        flags = 1;
        what = 0;
        arg1 = 0;
        surfaceKey = 0;
        time = 0;
        delay = 0;
        data = null;

        synchronized (poolLock) {
            // When 50 events are already pooled, this event is simply left for garbage collection,
            // still flagged.
            if (sPoolSize < 50) {
                nextInPool = sPoolHead;
                sPoolHead = this;
                sPoolSize++;
                Logger.verbose("GLEvent", "recycle event, pool size: " + sPoolSize);
            }
        }
    }

    private static GLEvent obtainFromPool() {
        synchronized (poolLock) {
            if (sPoolHead != null) {
                Logger.verbose("GLEvent", "obtain event, pool size: " + sPoolSize);
                GLEvent event = sPoolHead;
                sPoolHead = event.nextInPool;
                event.nextInPool = null;
                event.flags = 0;
                sPoolSize--;
                return event;
            }
        }

        Logger.verbose("GLEvent", "obtain event, Pool is null");
        return new GLEvent();
    }

    public static GLEvent obtain(int what) {
        return obtainWithArg(what, 0);
    }

    @Deprecated
    public static GLEvent obtainWithArg(int what, int arg1) {
        return obtainWithData(what, arg1, null);
    }

    @Deprecated
    public static GLEvent obtainWithData(int what, int arg1, Object data) {
        GLEvent event = obtainFromPool();
        event.what = what;
        event.arg1 = arg1;
        event.data = data;
        event.time = 0;
        event.delay = 0;
        return event;
    }
}
