/*
 * Singleton that releases codecs through messages. queueRelease counts a pending release and sends
 * a what 10 message carrying the entry, and postNotify sends a what 20 message carrying
 * notifyRunnable. HandlerCallback forwards each delivered message to handleMessage, which either
 * releases the codec or runs the runnable. waitForRelease and notifyRunnable both go through
 * ThreadUtils on the same lock object, pairing a wait with a notify.
 */
package com.cydelor.codecsdk.base.pool;

import android.media.MediaCodec;
import android.os.Message;
import android.os.SystemClock;

import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.codecsdk.base.util.ThreadUtils;
import com.cydelor.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link CodecReleaseManager} stops and releases {@link MediaCodec} instances
 * through messages posted to a {@link HandlerQueue}.
 */
class CodecReleaseManager {
    private static volatile CodecReleaseManager instance;
    private final Object lock = new byte[1];

    /**
     * Raised for each queued entry and lowered after each handled release while it is above zero;
     * it feeds only the log.
     */
    private volatile AtomicInteger pendingReleases = new AtomicInteger();

    private HandlerQueue handler;

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                ThreadUtils.notifyAllOn(lock);
                Logger.logf("CodecReleaseManager", "release lockNotifyAll", new Object[0]);
            }
        }
    };

    private CodecReleaseManager() {
        handler = new HandlerQueue();
        // The callback holds the manager weakly, so a message that arrives after the manager is
        // gone is dropped.
        handler.setListener(new HandlerCallback(new WeakReference<CodecReleaseManager>(this)));
    }

    static CodecReleaseManager getInstance() {
        if (instance == null) {
            synchronized (CodecReleaseManager.class) {
                if (instance == null) {
                    instance = new CodecReleaseManager();
                }
            }
        }
        return instance;
    }

    void queueRelease(CodecEntry codecEntry) {
        Logger.logf("CodecReleaseManager", "addReleaseCodec: " + codecEntry, new Object[0]);
        pendingReleases.getAndIncrement();
        Message msg = new Message();
        msg.obj = codecEntry;
        msg.what = 10;
        handler.sendMessage(msg);
    }

    void postNotify() {
        Message msg = new Message();
        msg.obj = notifyRunnable;
        msg.what = 20;
        handler.sendMessage(msg);
    }

    /**
     * stop and release each sit in their own try block, so a failing stop still lets release run.
     * An entry with no MediaCodec makes both calls throw NullPointerException, which the catch
     * blocks log.
     */
    private void releaseMediaCodec(CodecEntry codecEntry) {
        if (codecEntry == null) {
            return;
        }
        MediaCodec mediaCodec = codecEntry.getMediaCodec();

        try {
            mediaCodec.stop();
        } catch (Throwable e) {
            Logger.debug("CodecReleaseManager", "releaseMediaCodec stop exception: " + e.toString());
        }
        try {
            mediaCodec.release();
        } catch (Throwable e) {
            Logger.debug("CodecReleaseManager", "releaseMediaCodec release exception: " + e.toString());
        }
    }

    /**
     * A what of 10 carries a CodecEntry to release and a what of 20 carries a Runnable to run;
     * other values are ignored.
     */
    public void handleMessage(Message message) {
        if (message.what == 10) {
            CodecEntry codecEntry = (CodecEntry) message.obj;
            Logger.logf("CodecReleaseManager", "onHandlerQueueMessageReceived: " + codecEntry, new Object[0]);
            if (codecEntry != null) {
                releaseMediaCodec(codecEntry);
                if (pendingReleases.get() > 0) {
                    Logger.logf("CodecReleaseManager", "codec release queue size: " + pendingReleases.decrementAndGet(), new Object[0]);
                }
            }
        } else if (message.what == 20) {
            ((Runnable) message.obj).run();
        }
    }

    /**
     * Holds lock while passing it and the timeout to ThreadUtils.waitOn, then logs the measured
     * time.
     */
    void waitForRelease(int timeoutMills) {
        synchronized (lock) {
            long timeStamp = SystemClock.currentThreadTimeMillis();
            Logger.logf("CodecReleaseManager", "destroyReleaseManager lock", new Object[0]);

            ThreadUtils.waitOn(lock, timeoutMills);

            Logger.logf("CodecReleaseManager", "destroyReleaseManager end "
                    + (SystemClock.currentThreadTimeMillis() - timeStamp), new Object[0]);
        }
    }

    private static final class HandlerCallback implements HandlerQueue.MessageListener {
        WeakReference<CodecReleaseManager> owner;

        public HandlerCallback(WeakReference<CodecReleaseManager> owner) {
            this.owner = owner;
        }

        @Override
        public void onMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (owner.get() != null)
                owner.get().handleMessage(msg);
        }
    }
}
