/*
 * Singleton that joins the controller pool, a GL thread and a release queue. Callers get
 * controllers by player id and a GL Handler; events sent there come back through onGLEvent on the
 * GL thread. onGLEvent checks each event's surface key before it seeks and draws, runs a Runnable
 * or tears controllers down. Teardown has two steps: GL resources are freed on the GL thread, then
 * the controller is posted to the release queue and marked status 3, after which the pool drops
 * it. Events that reach the type dispatch are recycled at the end.
 */
package com.cydelor.slideplayersdk.control;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.cydelor.codecsdk.base.thread.pool.HandlerQueue;
import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.gl.GLEvent;
import com.cydelor.slideplayersdk.gl.GLHandlerThread;

import java.util.List;

@Deprecated
public final class SPControlManager {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        private static final SPControlManager INSTANCE = new SPControlManager();
    }

    public static SPControlManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Null until setContext runs; it stores the application context so this process-wide singleton
     * does not keep an Activity alive.
     */
    private Context appContext;
    // Pool
    private final ControllerPool controllerPool;
    private final GlThreadPool glThreadHolder;

    private final HandlerQueue releaseHandler;

    private SPControlManager() {
        this.controllerPool = new ControllerPool();
        this.glThreadHolder = new GlThreadPool();
        this.glThreadHolder.setListener(new GLHandlerThread.EventListener() {
            @Override
            public void onGLEvent(GLHandlerThread glHandlerThread,
                                  GLEvent glEvent) {
                SPControlManager.this.onGLEvent(glHandlerThread, glEvent);
            }
        });

        releaseHandler = new HandlerQueue("release-controller");
        releaseHandler.setListener(new HandlerQueue.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                handleReleaseMessage(msg);
            }
        });
    }

    public void setContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Returns null when the holder yields no thread.
     */
    public final Handler getGLHandler() {
        GLHandlerThread glThread = this.glThreadHolder.acquire();
        return glThread != null ? glThread.getHandler() : null;
    }

    public final PoolableController getController(int playerId) {
        return controllerPool.acquire(playerId);
    }

    /**
     * The controller stays cached until a context-destroy event carrying its id recycles it.
     */
    public final void releaseController(int controllerId) {
        controllerPool.freeze(controllerId);
    }


    /**
     * @param controller 播放控制器
     */
    private void postDestroy(PoolableController controller) {
        Message msg = releaseHandler.obtainMessage();
        msg.obj = controller;
        releaseHandler.sendMessage(msg);
    }

    /**
     * It does not call destroyController; GL teardown happens in the surface-destroy and
     * resource-destroy events.
     */
    private void handleReleaseMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.obj instanceof PoolableController) {
            final PoolableController controller = (PoolableController)msg.obj;
            Logger.verbose("SPControlManager", "ISPController destroy, which: " + controller.hashCode());

            controller.markDestroyed();
        }
    }

    ///////////////// handle GL Message ///////////////////

    private void onGLEvent(GLHandlerThread glThread, GLEvent glEvent) {
        // Returns before the recycle at the end, so such an event stays out of GLEvent's pool.
        if (glEvent == null || glThread == null) {
            return;
        }

        // Only seek, Runnable, surface-destroy and resource-destroy events act on this result;
        // surface-create and context events go ahead regardless. Example: after a surface destroy
        // the thread key is -1, so an event still carrying key 2 is dropped.
        boolean validate = validateSurfaceKey(glThread, glEvent);

        int what = glEvent.what;

        // 按事件时间seek并绘制
        if (what == 9) {
            // Draws only if the controller is idle or active, GL is ready, the surface binds and
            // seekTo succeeds; seekTo returns false before the template loads, so no buffer swap
            // happens then.
            if (validate
                && glEvent.data instanceof PoolableController) {

                PoolableController controller = (PoolableController)glEvent.data;
                if (controller.isUsable()
                    && glThread.isGLAvailable() && glThread.bindSurface()
                    && controller.seekTo(glEvent.time)) {
                    glThread.swapBuffers();
                }
            } else {
                Logger.warn("SPControlManager", "event is lost!, what: " + what);
            }
        // 在GL线程执行Runnable
        } else if (what == 10) {
            if (!validate || !(glEvent.data instanceof Runnable)) {
                Logger.warn("SPControlManager", "event is lost!, what: " + what);
            } else {
                // A Runnable that passes the key check but finds GL unavailable is dropped without
                // a warning.
                if (glThread.isGLAvailable() && glThread.bindSurface()) {
                    Runnable runnable = (Runnable)glEvent.data;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        } else if (what == 2) {
            Logger.info("SPControlManager", "GL_SURFACE_CREATE, self: " + hashCode());
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        } else if (what == 4) {
            Logger.info("SPControlManager", "GL_SURFACE_DESTROY, self: " + hashCode());
            // 当SurfaceTexture销毁
            if (glEvent.data instanceof PoolableController) {
                PoolableController controller = (PoolableController)glEvent.data;

                // The controller's GL resources are released while this surface is current, before
                // GLHandlerThread releases the SurfaceTexture.
                if (!validate || !(glThread.isGLAvailable() && glThread.bindSurface())) {
                    Logger.warn("SPControlManager", "event is lost!, what: " + what);
                } else {
                    controller.destroyController();
                    GLES20.glClearColor(0f, 0f, 0f, 0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }
            }
        } else if (what == 6) {
            Logger.info("SPControlManager", "GL_CONTEXT_DESTROY, self: " + hashCode());

            // Runs before GLHandlerThread destroys the EGL context. With no controller attached,
            // arg1 picks the frozen controllers to pull; above API 19 they are queued for status
            // 3, while at 19 or below they are removed from the cache but not queued.
            if (glEvent.data instanceof PoolableController) {
                postDestroy((PoolableController)glEvent.data);
            } else {
                List<PoolableController> list = controllerPool.recycle(glEvent.arg1);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    for (PoolableController controller : list) {
                        if (controller != null
                            && controller.status != 3) {
                            postDestroy(controller);
                        }
                    }
                }
            }
        } else if (what == 5) {
            Logger.info("SPControlManager", "GL_RES_DESTROY, self: " + hashCode());

            if (glEvent.data instanceof PoolableController) {
                PoolableController controller = (PoolableController)glEvent.data;

                if (!validate || !(glThread.isGLAvailable() && glThread.bindSurface())) {
                    Logger.warn("SPControlManager", "event is lost!, what: " + what);
                } else {
                    controller.destroyController();
                }

                // Queued even when the key check or the bind failed, so the controller reaches
                // status 3 without destroyController having run here.
                postDestroy(controller);
            }
        }

        // Resets and pools the event, which is why GLHandlerThread reads what it needs before
        // dispatching.
        glEvent.recycle();
    }

    private boolean validateSurfaceKey(GLHandlerThread glThread, GLEvent glEvent) {
        if (glThread.getSurfaceKey() == glEvent.surfaceKey) {
            return true;
        } else {
            Logger.warn("SPControlManager", "validateSurfaceKey, gl event is lost!");
            return false;
        }
    }
    /////////////////////////////////////////////////////
}
