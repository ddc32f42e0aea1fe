/*
 * All GL work is funnelled onto one HandlerThread, and egl is read and written only there, so
 * posting order fixes execution order. setRenderer must come before the surface becomes available:
 * without a handler, onSurfaceTextureAvailable, queueEvent and requestRender do nothing. Detaching
 * from the window ends the thread and its context, and reattaching starts a new thread for the
 * kept renderer. The render loop is self-posting: each continuous draw posts the next one, and
 * pausing breaks the chain until onResume posts again.
 */
package com.cydelor.render.renderview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import com.cydelor.opengllib.egl.EglContext;
import com.cydelor.ui.scaledview.ScaledTextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * A ScaledTextureView drawn by a Renderer on its own GL thread, the way GLSurfaceView drives one:
 * when the view's surface is available the thread makes an EGL context and window surface for it,
 * then calls onSurfaceCreated, onSurfaceChanged and, for each requested render (or continuously),
 * onDrawFrame followed by a buffer swap. queueEvent runs work on that thread with the context
 * current; events queued before the surface exists run once it does. The context and its config
 * come from EglContext (EGL14); the GL10 and EGLConfig handed to the renderer are null, as the
 * renderers here draw through GLES20 alone, and a config chooser is kept but not consulted.
 */
public class GLTextureView extends ScaledTextureView implements TextureView.SurfaceTextureListener {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public interface EGLConfigChooser {
        EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
    }

    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;

    private Renderer renderer;
    private EGLConfigChooser configChooser;
    /**
     * Read only when the surface becomes available, so a change after that waits for the next
     * surface.
     */
    private int clientVersion = 2;
    private int renderMode = RENDERMODE_CONTINUOUSLY;
    private boolean preserveContextOnPause;

    private HandlerThread glThread;
    private Handler glHandler;
    private EglContext egl;
    /**
     * Events that ran before a context existed wait here and run in order once one is made.
     */
    private final List<Runnable> pendingEvents = new ArrayList<>();
    /**
     * Volatile because onPause and onResume write it on the UI thread and drawFrame reads it on
     * the GL thread.
     */
    private volatile boolean paused;
    /**
     * At most one draw is queued at a time; guarded by this object's lock.
     */
    private boolean drawPosted;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** Whether the context outlives onPause, and whether the view is drawn opaque. */
    public void setEglOptions(boolean preserveContextOnPause, boolean opaque) {
        this.preserveContextOnPause = preserveContextOnPause;
        setOpaque(opaque);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        configChooser = chooser;
    }

    /**
     * Only the first call makes the thread; later calls just swap the renderer, which takes effect
     * on the next draw.
     */
    public synchronized void setRenderer(Renderer renderer) {
        this.renderer = renderer;
        if (glThread == null) {
            glThread = new HandlerThread("GLTextureView");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
        // drawFrame re-requests only in continuous mode, so one request is needed to start the
        // loop.
        if (mode == RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    public synchronized void queueEvent(final Runnable event) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                // egl is checked when the event runs, not when it is posted, so an event posted
                // before the surface's set-up runnable still ends up pending.
                if (egl == null) {
                    synchronized (pendingEvents) {
                        pendingEvents.add(event);
                    }
                } else {
                    egl.makeCurrent();
                    event.run();
                }
            }
        });
    }

    /**
     * Requests coalesce: three calls before the GL thread runs give one posted draw and one frame.
     */
    public synchronized void requestRender() {
        if (glHandler == null || drawPosted) {
            return;
        }
        drawPosted = true;
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GLTextureView.this) {
                    // Cleared before drawing, so a request made inside onDrawFrame or by the
                    // continuous loop can post the next frame.
                    drawPosted = false;
                }
                drawFrame();
            }
        });
    }

    private void drawFrame() {
        // A skipped frame posts no follow-up, which is how pausing or losing the context stops the
        // continuous loop.
        if (egl == null || paused || renderer == null) {
            return;
        }
        egl.makeCurrent();
        renderer.onDrawFrame(null);
        egl.swapBuffers();
        if (renderMode == RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    public void onResume() {
        paused = false;
        requestRender();
    }

    /**
     * Draws already queued see paused and return early. Without preservation the context is only
     * made not current, not released; the next event or draw makes it current again.
     */
    public void onPause() {
        paused = true;
        if (!preserveContextOnPause) {
            synchronized (this) {
                if (glHandler != null) {
                    glHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (egl != null) {
                                egl.makeNothingCurrent();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                EglContext context = EglContext.create(clientVersion);
                // If any step fails the partial context is released and egl stays null, so queued
                // events keep waiting and draws are skipped.
                if (!context.createContext(null) || !context.createSurface(width, height, surface)
                        || !context.makeCurrent()) {
                    context.release();
                    return;
                }
                egl = context;
                if (renderer != null) {
                    renderer.onSurfaceCreated(null, null);
                    renderer.onSurfaceChanged(null, width, height);
                }
                List<Runnable> events;
                synchronized (pendingEvents) {
                    // Copied and cleared under the lock, then run outside it, so an event that
                    // queues more work does not run while the lock is held.
                    events = new ArrayList<>(pendingEvents);
                    pendingEvents.clear();
                }
                for (Runnable event : events) {
                    event.run();
                }
                // Draws the first frame at once, which in continuous mode also starts the loop.
                drawFrame();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        if (glHandler == null) {
            return;
        }
        glHandler.post(new Runnable() {
            @Override
            public void run() {
                // A size change before the context exists is ignored; the size given to
                // onSurfaceTextureAvailable is used instead.
                if (egl != null && renderer != null) {
                    egl.makeCurrent();
                    renderer.onSurfaceChanged(null, width, height);
                    drawFrame();
                }
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (glHandler != null) {
            glHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (egl != null) {
                        egl.release();
                        egl = null;
                    }
                }
            });
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; the context is
        // released on the GL thread after work already queued there.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the thread that a previous detach ended; the renderer field survives the
        // detach.
        if (renderer != null) {
            setRenderer(renderer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (glThread != null) {
                // Posted before quitSafely so the release runs after the work already queued. The
                // fields are then cleared, so calls made before reattaching are dropped.
                glHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (egl != null) {
                            egl.release();
                            egl = null;
                        }
                    }
                });
                glThread.quitSafely();
                glThread = null;
                glHandler = null;
            }
        }
    }
}
