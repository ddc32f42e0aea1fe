/*
 * Runs one looper thread with a handler that either passes messages to a listener or runs the
 * Runnable carried by the reserved what value -2000. Pooled use goes setListener, then messages,
 * then waitTaskFinish. waitTaskFinish drops pending work, waits up to two seconds for the message
 * in progress, and then hands the queue to HandlerFactory or, on timeout, quits its looper.
 * shutdown and requestQuit end the thread outright.
 */
package com.cydelor.codecsdk.base.thread.pool;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.thread.ThreadModule;
import com.cydelor.common.utils.Logger;

public final class HandlerQueue implements ThreadModule {
    /**
     * waitTaskFinish sets this flag and setListener clears it. While it is set, ordinary messages
     * are dropped but -2000 messages still run.
     */
    private volatile boolean stopped; // 是否停止了
    private MessageListener listener; // 消息侦听器
    /**
     * This is the monitor shared by waitTaskFinish and FinishRunnable.
     */
    private final Object finishLock = new byte[1];
    private volatile boolean finished;
    private HandlerThread thread;
    private Handler handler;

    /**
     * 构造函数
     */
    public HandlerQueue() {
        this("");
    }

    /**
     * 构造函数
     *
     * @param name 消息队列名
     */
    public HandlerQueue(String name) {
        startThread(name);
        createHandler();
    }

    public void setListener(MessageListener listener) {
        this.stopped = false;
        this.listener = listener;
    }

    private void startThread(String name) { // 开启线程
        String mQueueName = "HandlerQueue-";
        // The prefix literal is never empty, so the name is always the prefix, the given name and
        // a dash, followed by the identity hash, e.g. HandlerQueue-dec- and then the hash.
        if (!TextUtils.isEmpty(mQueueName)) {
            mQueueName += name + "-";
        }
        thread = new HandlerThread(mQueueName + hashCode()) {
            @Override
            public void run() {
                super.run();
            }
        };
        thread.setPriority(8);
        thread.start();
    }

    private void createHandler() {
        // getLooper blocks until the started thread has prepared its looper, so the thread must be
        // started first.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                if (msg.what == -2000) {
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                    return;
                }
                if (listener != null && !stopped) {
                    listener.onMessage(msg);
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public Message obtainMessage() {
        return Message.obtain();
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void removeAllMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * 等待消息队列中的任务执行完成
     */
    public void waitTaskFinish() {
        // Pending messages are removed first, so the wait covers only the message already running
        // and not queued work.
        removeAllMessages();
        final Message finishMsg = obtainMessage();
        finishMsg.what = -2000;
        finishMsg.obj = new FinishRunnable();
        sendMessage(finishMsg);
        final long startTime = System.currentTimeMillis();
        // finished is checked again under the lock in case FinishRunnable ran between the two
        // checks. An interrupt or the 2000 ms timeout leaves it false.
        if (!finished) {
            synchronized (finishLock) {
                try {
                    if (!finished) {
                        finishLock.wait(2000); // 最多等待队列中的任务执行完成 2 秒
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        stopped = true;
        listener = null;
        // Only a queue whose thread answered is recycled, with finished reset for its next use; a
        // queue that timed out has its looper quit instead.
        if (finished) {
            Logger.debugFormat("HandlerQueue", "return to pool", new Object[0]);
            HandlerFactory.getInstance().recycle(this);
            finished = false;
        } else {
            quitLooper();
            Logger.debugFormat("HandlerQueue", "not finished quit", new Object[0]);
        }
        Logger.debugFormat("HandlerQueue", "waitTaskFinish cost time: " + (System.currentTimeMillis() - startTime),
                new Object[0]);
    }

    /**
     * 线程ID
     *
     * @return 线程ID
     */
    @Override
    public int getThreadId() {
        // The pool stores this queue under the thread id; the value is zero when no thread exists.
        if (thread != null) {
            return thread.getThreadId();
        }
        return 0;
    }

    /**
     * 设置队列名
     *
     * @param name 队列名
     */
    @Override
    public void setThreadName(String name) {
        if (thread != null) {
            thread.setName(name);
        }
    }

    // 停止looper,即停止线程
    public void quitLooper() {
        // quitSafely exists from API 18 on, while requestQuit uses it only above KITKAT.
        if (Build.VERSION.SDK_INT >= 18) {
            thread.quitSafely();
        } else {
            thread.quit();
        }
    }

    private void joinThread() {
        if (thread != null && thread.isAlive()) {
            try {
                Logger.debug("HandlerQueue","thread join");
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This blocks the caller until the looper thread has ended.
     */
    public void shutdown() {
        requestQuit();
        joinThread();
    }

    public void requestQuit() {
        if (thread != null) {
            Logger.debug("HandlerQueue", "loop message queue quitSafely");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
    }

    /**
     * 消息侦听器
     */
    public interface MessageListener {
        /**
         * 侦听消息
         *
         * @param msg 消息
         */
        void onMessage(Message msg);
    }

    private class FinishRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (finishLock) {
                // finished is set while the lock is still held, so the woken waiter sees it as
                // true once it regains the lock.
                finishLock.notifyAll();
                finished = true;
                Logger.debugFormat("HandlerQueue", "FinishRunnable notifyAll", new Object[0]);
            }
        }
    }
}
