/*
 * A thread that owns an offscreen GL context and runs posted events on it. start() makes the
 * thread and its context, stop() releases them (start() may follow to run again). pause(), called
 * from the thread's own events, blocks it until another thread calls resume().
 */
package com.cydelor.opengllib.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.cydelor.opengllib.egl.EglContext;

public class GlRenderThread {

    private HandlerThread thread;
    private Handler handler;
    private EglContext eglContext;
    private final ThreadLocal<EglContext> threadContext = new ThreadLocal<>();
    private final Object pauseLock = new Object();
    private boolean paused;

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("GlRenderThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EglContext context = EglContext.create(2);
                threadContext.set(context);
                synchronized (GlRenderThread.this) {
                    eglContext = context;
                }
                context.prepare();
            }
        });
    }

    public synchronized void postEvent(Runnable event) {
        if (handler != null) {
            handler.post(event);
        }
    }

    /** Makes the context current again on the calling (render) thread. */
    public void makeCurrent() {
        EglContext context = eglContext;
        if (context != null) {
            context.makeCurrent();
        }
    }

    public void pause() {
        synchronized (pauseLock) {
            paused = true;
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** Releases the context after the events already posted, then ends the thread. */
    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                EglContext context = threadContext.get();
                if (context != null) {
                    context.release();
                    threadContext.remove();
                    synchronized (GlRenderThread.this) {
                        if (eglContext == context) {
                            eglContext = null;
                        }
                    }
                }
            }
        });
        thread.quitSafely();
        thread = null;
        handler = null;
    }
}
