/*
 * Serial task queue on a HandlerQueue thread. Callers post Runnables tagged with an integer type,
 * and the listener runs each one in arrival order. The type lets pending tasks be removed by kind.
 * pauseQueue drops everything pending, and release shuts the handler down once, after which posts
 * are ignored.
 */
package com.cydelor.slideplayersdk.events;

import android.os.Message;

import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.common.utils.Logger;

public final class EventQueue {
    private static final String TAG = "SPQueue";

    private HandlerQueue handler;
    private boolean paused;
    private volatile boolean released;

    public EventQueue() {
        initHandler();
    }

    private void initHandler() {
        handler = new HandlerQueue("SPEventQueue");
        handler.setListener(new HandlerQueue.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // A message whose obj is not a Runnable is skipped, so it has no effect.
                if (!(msg.obj instanceof Runnable)) {
                    return;
                }
                Runnable runnable = (Runnable) msg.obj;
                Logger.log(TAG, "run event, isPause: " + paused);
                runnable.run();
            }
        });
    }

    /**
     * queue a event
     */
    public void queueEvent(int type, Runnable runnable) {
        // released is volatile so that posts from other threads see the shutdown; after it they
        // are dropped silently.
        if (released) {
            return;
        }
        Logger.log(TAG, "queueEvent, what: " + type);
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.obj = runnable;
        handler.sendMessage(msg);
    }

    public void post(Runnable runnable) {
        // Untyped posts all share type 0, so removeEvents(0) clears all of them at once.
        queueEvent(0, runnable);
    }

    public void removeEvents(int... what) {
        for (int i : what) {
            handler.removeMessages(i);
        }
    }

    public void pauseQueue() {
        // Only discards pending messages; the queue stays open, so events posted afterwards still
        // run.
        handler.removeAllMessages();
    }

    public void release() {
        if (!released) {
            quitHandler();
        }
        released = true;
    }

    private void quitHandler() {
        handler.shutdown();
    }
}
