/*
 * Holds the public fields of one event plus int constants; code outside this package gets
 * instances only through obtain, which builds a new one on each call. STATE_CLOSED combines three
 * flag bits and equals 7.
 */
package com.cydelor.codecsdk.base.event;

public final class EventInfo {
    public static int STATE_IDLE = 1;
    public static int STATE_BUSY = 1 << 1;
    public static int STATE_READY = 3;
    public static int STATE_DONE = 1 << 2;
    public static int STATE_CLOSED = STATE_IDLE | STATE_BUSY | STATE_DONE;

    public static int CODE_ERROR = 100;
    public static int CODE_WARNING = 101;
    public static int CODE_FATAL = 102;

    public int status;
    public int index;
    public Object payload;
    public long timestamp;
    public long duration;
    public int count;

    private boolean recycled = false;

    EventInfo() {}

    public static EventInfo obtain() {
        return new EventInfo();
    }
}
