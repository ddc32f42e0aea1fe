/*
 * Runs one EGL context on a dedicated HandlerThread and turns messages into context and surface
 * lifecycle steps. The message's what picks the branch and its obj carries a GLEvent. Context
 * create and destroy build or free the EglContext; surface create and change make a surface from
 * the event data and record its key; surface destroy releases a SurfaceTexture. Apart from context
 * create, each branch hands the event to the listener, and other codes pass through only while GL
 * is ready.
 */
package com.cydelor.slideplayersdk.gl;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.egl.EglContext;

@Deprecated
public final class GLHandlerThread {
    /**
     * Becomes 1 in requestCreateContext, before the GL thread has built the context, and returns
     * to 0 after context destroy; isGLAvailable checks the context itself.
     */
    private volatile int state = 0;
    /**
     * -1 means no surface is recorded; it is set from the event after surface create or change and
     * reset on context destroy and on SurfaceTexture release.
     */
    private volatile int surfaceKey = -1;

    private HandlerThread thread;
    private Handler handler;

    private EglContext glContext;

    private EventListener eventListener;

    /**
     * The thread must start first: the Handler is built on its Looper, and HandlerThread.getLooper
     * blocks until that looper exists.
     */
    public GLHandlerThread() {
        initThread();
        initHandler();
    }

    public int getSurfaceKey() {
        return surfaceKey;
    }

    public boolean isContextReady() {
        return state == 1;
    }

    public Handler getHandler() {
        return handler;
    }

    private void initThread() {
        thread = new HandlerThread("GLHandlerThread-" + hashCode()) {
            @Override
            public void run() {
                super.run();
            }
        };
        thread.setPriority(Thread.MAX_PRIORITY - 2);
        thread.start();
    }

    private void initHandler() {
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                int glEventWhat = msg.what;

                // Cast without a check, so a message whose obj is neither a GLEvent nor null
                // throws ClassCastException.
                GLEvent glEvent = (GLEvent)msg.obj;

                // GL Context
                if (glEventWhat == 1) {
                    Logger.debug("GLHandlerThread", "GL_CONTEXT_CREATE");
                    createGLContext();
                    state = 1;
                } else if (msg.what == 6) {
                    Logger.debug("GLHandlerThread", "GL_CONTEXT_DESTROY");
                    // 在销毁GL上下文前分发事件，释放渲染依赖资源
                    dispatchEvent(glEvent);

                    destroyGLContext();
                    state = 0;
                    // Reset to -1 so that events carrying an older key fail the listener's check.
                    surfaceKey = -1;
                    // GL Surface
                } else if (msg.what == 2) {
                    Logger.debug("GLHandlerThread", "GL_SURFACE_CREATE");

                    // implicit bind GL surface
                    bindSurface();
                    // implicit unbind GL surface
                    unbindSurface();

                    // The earlier unbind leaves no surface current. renderEvent then builds a new
                    // surface from time, delay and data, and that surface is bound before the key
                    // is stored and the listener runs, so the listener's GL calls land on it.
                    // Without data, the old key stays and the event is still dispatched.
                    if (glEvent != null && glEvent.data != null) {
                        renderEvent(glEvent.time, glEvent.delay, glEvent.data);
                        bindSurface();
                        surfaceKey = glEvent.surfaceKey;
                    }

                    dispatchEvent(glEvent);

                } else if (msg.what == 3) {
                    Logger.debug("GLHandlerThread", "GL_SURFACE_CHANGED");
                    // implicit bind GL surface
                    bindSurface();
                    // implicit unbind GL surface
                    unbindSurface();

                    if (glEvent != null && glEvent.data != null) {
                        renderEvent(glEvent.time, glEvent.delay, glEvent.data);
                        bindSurface();
                        surfaceKey = glEvent.surfaceKey;
                    }

                    dispatchEvent(glEvent);
                } else if (msg.what == 4) {
                    Logger.debug("GLHandlerThread", "GL_SURFACE_DESTROY");
                    // implicit bind GL surface
                    bindSurface();
                    // The listener recycles the event, so its data is read before the dispatch.
                    Object data = glEvent != null ? glEvent.data : null;

                    // 在释放SurfaceTexture之前分发事件
                    dispatchEvent(glEvent);

                    // Release and key reset only happen when the data is a SurfaceTexture; the
                    // surface is unbound only when it can be made current.
                    if (data instanceof SurfaceTexture) {
                        if (bindSurface()) {
                            unbindSurface();
                        }

                        // glSurfaceTexture will release
                        SurfaceTexture surfaceTexture = (SurfaceTexture)data;
                        surfaceTexture.release();

                        // Later events still carrying the old key are dropped by the listener.
                        surfaceKey = -1;
                    }
                } else {
                    // Seek, Runnable and resource-destroy codes land here; without a ready context
                    // they are neither dispatched nor recycled.
                    if (isGLAvailable()) {
                        Logger.verbose("GLHandlerThread", "GL_EVENT:" + msg.what);
                        dispatchEvent(glEvent);
                    }
                }
            }
        };
    }

    public final void requestCreateContext() {
        // Sets state to 1 and queues the create; msg.what, not the event's code, selects the
        // branch.
        state = 1;
        GLEvent glCreateEvent = GLEvent.obtain(1);
        Message message = Message.obtain();
        message.what = 1;
        message.obj = glCreateEvent;
        sendMessage(message);
    }

    private void dispatchEvent(GLEvent glEvent) {
        if (eventListener != null) {
            eventListener.onGLEvent(this, glEvent);
        }
    }

    private void createGLContext() {
        glContext = EglContext.create(2);
        glContext.initContext();
    }

    private void destroyGLContext() {
        if (glContext != null) {
            glContext.release();
            glContext = null;
        }
    }

    public boolean renderEvent(long time, long delay, Object data) {
        // time and delay are narrowed to int, so 2147483648 becomes -2147483648.
        return glContext != null && glContext.createSurface((int)time, (int)delay, data);
    }

    public void unbindSurface() {
        if (glContext != null) {
            glContext.makeNothingCurrent();
        }
    }

    public boolean bindSurface() {
        // False when there is no context, the context is not ready, or makeCurrent fails; callers
        // skip drawing on false.
        return glContext != null && glContext.isReady() && glContext.makeCurrent();
    }

    public void swapBuffers() {
        if (glContext != null && glContext.isReady()) {
            glContext.swapBuffers();
        }
    }

    public boolean isGLAvailable() {
        return glContext != null && glContext.isReady();
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void destroyThread() {
        if (handler != null) {
            // Pending seek-and-draw messages are removed so the queue drains quickly before the
            // thread stops.
            handler.removeMessages(9);
        }
        shutdown();
        thread = null;
    }

    public void quitThread() {
        if (thread != null) {
            Logger.verbose("GLHandlerThread", "loop message queue quitSafely");
            // Above API 19, quitSafely still runs the messages already due; at 19 or below, quit
            // drops every pending message.
            if (Build.VERSION.SDK_INT > 19) {
                thread.quitSafely();
            } else {
                thread.quit();
            }
        }
    }

    private void joinThread() {
        if (thread != null && thread.isAlive()) {
            try {
                Logger.verbose("GLHandlerThread", "thread join");
                // Blocks the caller until the looper exits, so a call from the GL thread itself
                // would wait forever. An interrupt is printed and the interrupt status is not
                // restored.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        quitThread();
        joinThread();
    }

    public void setListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onGLEvent(GLHandlerThread glHandlerThread, GLEvent glEvent);
    }
}
