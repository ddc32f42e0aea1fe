/*
 * Hands out GLHandlerThread instances. Up to defaultStatus of them live in coreTasks, and any
 * extra ones go into cacheTasks. acquire works under lock: it first reuses a core thread whose
 * context is not ready by requesting a new context on it, and only creates a thread when no core
 * thread qualifies. trimCore and trimCache drop threads whose context is not ready and pass them
 * to a separate HandlerQueue, which calls destroyThread on its own thread; threads with a ready
 * context stay in the cache. logStatus reports how many threads in each list have a ready context.
 */
package com.cydelor.slideplayersdk.control;

import android.os.Message;

import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.common.utils.Check;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.gl.GLHandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenGL Thread pool.
 */
@Deprecated
class GlThreadPool extends ControllerBase<GLHandlerThread> {

    /**
     * Zero-length array used only as the monitor that acquire synchronizes on.
     */
    private final byte[] lock = new byte[0];

    /**
     * Holds up to defaultStatus long-lived threads; acquire looks here first for a thread to
     * reuse.
     */
    private final List<GLHandlerThread> coreTasks;
    /**
     * Holds threads created while the core list was full; only those with a ready context survive
     * a trim.
     */
    private final List<GLHandlerThread> cacheTasks;

    /**
     * Queue whose listener destroys released threads, so destroyThread runs on the queue's thread
     * rather than the caller's.
     */
    private HandlerQueue glThread;

    /**
     * Given to each thread created after setListener; threads created earlier keep the listener
     * they were given.
     */
    private GLHandlerThread.EventListener listener;

    /**
     * Create a GlThreadPool.
     *
     * @param defaultSize default threads size
     */
    public GlThreadPool(int defaultSize) {
        // defaultStatus is inherited from ControllerBase and serves here as the size limit of
        // coreTasks.
        defaultStatus = defaultSize;

        coreTasks = new ArrayList<>();
        cacheTasks = new ArrayList<>();

        initThread();
    }

    public GlThreadPool() {
        // The default pool keeps two core threads.
        this(2);
    }

    private void initThread() {
        glThread = new HandlerQueue("release-GLHandlerThread");
        glThread.setListener(new HandlerQueue.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                // Only messages carrying a GLHandlerThread, as sent by postRelease, are acted on;
                // any other message is ignored.
                if (msg.obj instanceof GLHandlerThread) {
                    GLHandlerThread thread = (GLHandlerThread) msg.obj;
                    Logger.info("SPThreadPool", "GLHandlerThread release, which: " + thread.hashCode());
                    thread.destroyThread();
                }
            }
        });
    }

    /**
     * Both trim methods leave the thread out of the lists they rebuild in the same pass, so a
     * released thread is not handed out again.
     */
    private void postRelease(GLHandlerThread thread) {
        Message msg = glThread.obtainMessage();
        msg.obj = thread;
        glThread.sendMessage(msg);
    }

    @Override
    protected void trimCore() {
        // Example with defaultStatus 2 and core [A, B, C with ready context, D without]: core
        // becomes [A, B], C moves to the cache, and D is released.
        if (coreTasks.size() > defaultStatus) {
            int len = coreTasks.size();
            GLHandlerThread thread;
            List<GLHandlerThread> list = new ArrayList<>();
            List<GLHandlerThread> cl = new ArrayList<>();
            for (int index = 0; index < len; index++) {
                thread = coreTasks.get(index);
                if (thread == null) {
                    continue;
                }
                // The first defaultStatus non-null threads stay in the core list whatever their
                // context state.
                if (list.size() < defaultStatus) {
                    list.add(thread);
                } else {
                    if (!thread.isContextReady()) {
                        postRelease(thread);
                    } else {
                        cl.add(thread);
                    }
                }
            }
            coreTasks.clear();
            if (list.size() > 0) {
                coreTasks.addAll(list);
            }

            // Overflow core threads were added to cl first, so the surviving cache threads end up
            // after them.
            len = cacheTasks.size();
            for (int index = 0; index < len; index++) {
                thread = cacheTasks.get(index);
                if (thread == null) {
                    continue;
                }
                if (thread.isContextReady()) {
                    cl.add(thread);
                } else {
                    postRelease(thread);
                }
            }
            cacheTasks.clear();
            if (cl.size() > 0) {
                cacheTasks.addAll(cl);
            }
        }
    }

    @Override
    protected void trimCache() {
        int len = cacheTasks.size();
        List<GLHandlerThread> cl = new ArrayList<>();
        GLHandlerThread thread;
        for (int index = 0; index < len; index++) {
            thread = cacheTasks.get(index);
            if (thread == null) {
                continue;
            }
            if (thread.isContextReady()) {
                cl.add(thread);
            } else {
                postRelease(thread);
            }
        }
        cacheTasks.clear();
        if (cl.size() > 0) {
            cacheTasks.addAll(cl);
        }
    }

    public GLHandlerThread acquire() {
        synchronized (lock) {
            GLHandlerThread thread = null;

            // Trims only when the core list has grown past its limit.
            if (coreTasks.size() > defaultStatus) {
                trimCore();
            }
            if (coreTasks.size() >= defaultStatus) {
                // Reuses the first core thread without a ready context instead of creating a new
                // one.
                for (GLHandlerThread t : coreTasks) {
                    if (t != null && !t.isContextReady()) {
                        thread = t;
                        thread.requestCreateContext();
                        break;
                    }
                }
                // No core thread was free, so the new thread goes into the cache rather than the
                // core list.
                if (thread == null) {
                    thread = new GLHandlerThread();
                    thread.setListener(listener);
                    thread.requestCreateContext();
                    cacheTasks.add(thread);
                }
            } else {
                thread = new GLHandlerThread();
                thread.setListener(listener);
                thread.requestCreateContext();
                coreTasks.add(thread);
            }

            // Runs after every acquire, so cache threads without a ready context are released each
            // time.
            trimCache();

            logStatus("add thread");
            return thread;
        }
    }

    public void setListener(GLHandlerThread.EventListener listener) {
        this.listener = listener;
    }

    private void logStatus(String msg) {
        // Skips both counting loops when Check reports that it is disabled.
        if (Check.isDisabled()) {
            return;
        }
        GLHandlerThread t;
        int coreActive = 0;
        int coreSize = coreTasks.size();
        for (int i = 0; i < coreSize; i++) {
            t = coreTasks.get(i);
            if (t != null && t.isContextReady()) {
                coreActive++;
            }
        }
        int cacheActive = 0;
        int cacheSize = cacheTasks.size();
        for (int i = 0; i < cacheSize; i++) {
            t = cacheTasks.get(i);
            if (t != null && t.isContextReady()) {
                cacheActive++;
            }
        }
        Logger.debug("SPThreadPool", "[Pool-Status][" + msg + "] coreCount: " + coreSize + ", coreActiveCount: "
                + coreActive + ", cacheCount: " + cacheSize + ", cacheActiveCount: " + cacheActive);
    }
}
