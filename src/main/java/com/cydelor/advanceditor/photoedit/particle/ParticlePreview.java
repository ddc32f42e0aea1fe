/*
 * Shows a source bitmap on a GLSurfaceView and lets the user paint particle effects over it. Each
 * touch stroke becomes a new particle fragment in a ParticleEngineManager, and undo and redo work
 * on these fragments. Touch input and GL resources are handled by work queued onto the GL thread.
 * onDrawFrame keeps the image plus the committed fragments cached in frameBufferA and rebuilds
 * that cache only when needsRedraw is set. While a stroke is in progress it layers the live
 * particles through frameBufferB. The prev/next buttons are updated by runnables posted to the
 * main thread, and a pending snapshot callback gets a copy of the next drawn frame.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.glutils.BZOpenGlUtils;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Particle Preview
 */
public class ParticlePreview {

    // Internal touch action codes passed to queueTouchAction.
    private static final int TOUCH_ACTION_START = 2;
    private static final int TOUCH_ACTION_END = 4;
    /**
     * onTouchEvent queues this code directly, with coordinates, for every event. sendTouchAction
     * filters it out, so only start and end go through that path with zero coordinates.
     */
    private static final int TOUCH_ACTION_POINT = 8;

    /**
     * Called on the GL thread, not the main thread, once for each ACTION_UP or ACTION_CANCEL.
     */
    public static interface EffectEndListener {
        void onEffectEnd();
    }

    /**
     * Hides both nav buttons while a stroke is drawn. It is posted 200 ms after a stroke starts
     * and removed when the stroke ends. Weak references keep a pending post from holding the views
     * alive.
     */
    class HideButtonsTask implements Runnable {
        private WeakReference<ImageView> prevView;
        private WeakReference<ImageView> nextView;

        public HideButtonsTask(ImageView v1, ImageView v2) {
            prevView = new WeakReference<>(v1);
            nextView = new WeakReference<>(v2);
        }

        @Override
        public void run() {
            if (prevView.get() != null) prevView.get().setVisibility(View.GONE);
            if (nextView.get() != null) nextView.get().setVisibility(View.GONE);
        }
    }

    private GLSurfaceView glView;
    private int viewWidth, viewHeight;

    private ParticleImageEditInfo editInfo;
    private BaseProgram screenProgram;//preview screen.
    private BaseProgram bitmapProgram;
    private Bitmap sourceBitmap;
    /**
     * A value of zero or less means no texture is uploaded. onDrawFrame then loads one from
     * sourceBitmap.
     */
    private int textureId = -1;
    /**
     * Records which bitmap textureId was made from. When setSourceBitmap swaps the bitmap, the
     * next frame deletes the texture and uploads the new one.
     */
    private Bitmap textureBitmap;
    /**
     * Time of the last throttleFrame return. It starts at 0, so the first frame never sleeps.
     */
    private long lastFrameTime;
    private FrameBufferUtil frameBufferA;
    private FrameBufferUtil frameBufferB;
    /**
     * One-shot callback. onDrawFrame fires it after the next drawn frame and then clears it.
     */
    private ParticleSnapshotCallback snapshotCallback = null;
    /**
     * True from the GL-thread start work to the GL-thread end work of a stroke. It selects the
     * frameBufferB path in onDrawFrame.
     */
    private boolean touching;
    private boolean needsRedraw = true;

    /**
     * Distinct effect names used since the last setSourceBitmap, in order of first use. The getter
     * returns this live list.
     */
    private List<String> effectNames = new ArrayList<>();
    private ParticleEngineManager particleEngine = new ParticleEngineManager();

    //Undo & Redo.
    private ImageView prevButton;
    private ImageView nextButton;

    private EffectEndListener effectEndListener;
    private Handler mainHandler;
    private HideButtonsTask hideTask;

    public ParticlePreview(GLSurfaceView glView) {
        this.glView = glView;
        // Main-looper handler, so the GL thread can schedule HideButtonsTask on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setNavButtons(ImageView prev, ImageView next) {
        prevButton = prev;
        nextButton = next;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // The copy is a mutable ARGB_8888 bitmap owned by this class. Assigning it makes the next
        // frame re-upload the texture. The name list is cleared because a new image starts a new
        // edit.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.effectNames.clear();
    }

    public void setEditInfo(ParticleImageEditInfo info) {
        this.editInfo = info;
    }

    public List<String> getEffectNames() {
        return effectNames;
    }

    public void setEffectEndListener(EffectEndListener listener) {
        this.effectEndListener = listener;
    }

    public void onSurfaceCreated() {
        particleEngine.particlesOnSurfaceCreated();
    }

    /**
     * Both framebuffers are released so onDrawFrame recreates them at the new size. needsRedraw
     * makes it refill frameBufferA. The engine also gets the new viewport.
     */
    public void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (frameBufferA != null) {
            frameBufferA.release();
            frameBufferA = null;
        }
        if (frameBufferB != null) {
            frameBufferB.release();
            frameBufferB = null;
        }
        needsRedraw = true;
        particleEngine.particlesOnSurfaceChanged(0, 0, viewWidth, viewHeight);
    }

    public void onDrawFrame() {
        // Nothing is drawn, and no snapshot callback fires, until a source bitmap is set.
        if (sourceBitmap == null) return;
        // 1000 / 33 gives a 30 ms frame budget in throttleFrame.
        throttleFrame(33);//30FPS
        // GL programs and framebuffers are created lazily here on the GL thread. This also
        // rebuilds them after pauseAndRelease or destroy set them to null.
        if (screenProgram == null) {
            screenProgram = new BaseProgram(true);
        }
        if (bitmapProgram == null) {
            bitmapProgram = new BaseProgram(false);
        }
        // Both buffers are sized to the view when created. onSurfaceChanged releases them on a new size.
        if (frameBufferA == null) frameBufferA = new FrameBufferUtil(viewWidth, viewHeight);
        if (frameBufferB == null) frameBufferB = new FrameBufferUtil(viewWidth, viewHeight);

        // The source bitmap has changed since the texture was uploaded. The old texture is
        // deleted, and the cached image must be rebuilt.
        if (textureId > 0 && textureBitmap != sourceBitmap) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
            needsRedraw = true;
        }
        if (textureId <= 0) {//Only generate once.
            textureId = BZOpenGlUtils.loadTexture(sourceBitmap);
            textureBitmap = sourceBitmap;
        }
        // frameBufferA caches the source image plus the committed particle fragments. It is
        // rebuilt only when needsRedraw is set by touch end, undo, redo, release, a size change
        // or a new source bitmap.
        if (needsRedraw) {//Draw to frameBufferA
            // frameBufferA stays bound while the source texture is drawn and the engine is called.
            // Anything the engine draws lands on top of the image in the cache.
            frameBufferA.bindFrameBuffer();
            GLES20.glClearColor(1, 1, 1, 1);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            bitmapProgram.draw(textureId);
            particleEngine.particlesSeek(0, touching, 0);
            frameBufferA.unbindFrameBuffer();
            needsRedraw = false;
        }

        GLES20.glClearColor(1, 1, 1, 1);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // While touching, frameBufferA is copied into B and the live frame is drawn over it there.
        // B then goes to the screen. Live particles therefore never change the cache until the
        // stroke ends and forces a rebuild.
        if (touching) {//Need to apply effects
            frameBufferB.bindFrameBuffer();
            screenProgram.draw(frameBufferA.getFrameBufferTextureID());
            particleEngine.particlesOnDrawCurrentFrame(0);
            frameBufferB.unbindFrameBuffer();
            screenProgram.draw(frameBufferB.getFrameBufferTextureID());
        } else {//Just texture for screen.
            screenProgram.draw(frameBufferA.getFrameBufferTextureID());
        }

        if (snapshotCallback != null) {
            // The read happens after the screen draw, from the currently bound screen buffer. This
            // is why setSnapshotCallback asks for a render.
            Bitmap bitmap = BZParticleUtil.bzReadPixels(0, 0, viewWidth, viewHeight);
            Bitmap resultBitmap = null;
            try {
                // The view-sized pixels are scaled to the bitmap's size. For example, a 1080x1440
                // read is drawn into a 3000x4000 result. If the source is missing or recycled, the
                // size is -1: createBitmap throws and the callback receives null.
                resultBitmap = Bitmap.createBitmap(getBitmapWidth(), getBitmapHeight(), Bitmap
                        .Config.ARGB_8888);
            } catch (IllegalArgumentException e) {
                resultBitmap = null;
            } catch (OutOfMemoryError e) {
                resultBitmap = null;
            }
            // If the read failed, the result is left as the freshly created, undrawn bitmap.
            if (resultBitmap != null && bitmap != null && !bitmap.isRecycled()) {
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(bitmap, new Rect(0, 0, viewWidth, viewHeight), new RectF(0, 0,
                        getBitmapWidth(), getBitmapHeight()), null);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (snapshotCallback != null) {
                snapshotCallback.onSnapshot(resultBitmap);
            }
            // Cleared so each setSnapshotCallback yields at most one callback.
            snapshotCallback = null;
        }
    }

    /**
     * Fragment counts are taken before and after the removal to see whether anything was removed.
     * For 3 fragments becoming 2, redo is enabled and undo stays. For 1 becoming 0, undo is
     * disabled and redo enabled. For 0 staying 0, no button changes.
     */
    public void undo() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final int sizeBeforeRemove = particleEngine.getParticleFragmentSize();
                particleEngine.removeCurrentParticleFragment();
                final int sizeAfterRemove = particleEngine.getParticleFragmentSize();
                needsRedraw = true;
                glView.requestRender();
                prevButton.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is read again when this runs on the main thread, not the value
                        // captured on the GL thread.
                        if (particleEngine.getParticleFragmentSize() <= 0) {
                            prevButton.setImageResource(R.drawable.adedit_editor_previous_enable);
                            prevButton.setClickable(false);
                        }
                        if (sizeBeforeRemove > sizeAfterRemove) {
                            nextButton.setImageResource(R.drawable.adedit_editor_next_select);
                            nextButton.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * revertParticleFragment returns the count stored in left. When that is 0 or less, the redo
     * button is disabled. The undo button's state follows the current fragment count.
     */
    public void redo() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final int left = particleEngine.revertParticleFragment();
                // Sends the view size to the engine again before the cache is rebuilt with the
                // restored fragment.
                particleEngine.particlesOnSurfaceChanged(0, 0, viewWidth, viewHeight);
                needsRedraw = true;
                glView.requestRender();

                nextButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (left <= 0) {
                            nextButton.setImageResource(R.drawable.adedit_editor_next_enable);
                            nextButton.setClickable(false);
                        }
                        if (particleEngine.getParticleFragmentSize() <= 0) {
                            prevButton.setImageResource(R.drawable.adedit_editor_previous_enable);
                            prevButton.setClickable(false);
                        } else {
                            prevButton.setImageResource(R.drawable.adedit_editor_previous_select);
                            prevButton.setClickable(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Frees every GL object and resets the texture, so the next onDrawFrame rebuilds all of them.
     * Unlike destroy, it keeps the particle fragments, so undo history survives. glView.onPause
     * runs at once on the caller's thread, not inside the queued work.
     */
    public void pauseAndRelease() {
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                particleEngine.particlesOnPause();
                if (bitmapProgram != null) {
                    bitmapProgram.release();
                    bitmapProgram = null;
                }
                if (screenProgram != null) {
                    screenProgram.release();
                    screenProgram = null;
                }
                if (frameBufferA != null) {
                    frameBufferA.release();
                    frameBufferA = null;
                }
                if (frameBufferB != null) {
                    frameBufferB.release();
                    frameBufferB = null;
                }
                if (textureId > 0) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    textureId = -1;
                }
                needsRedraw = true;
            }
        });
        glView.onPause();
    }

    /**
     * Only one callback is pending at a time. A second call before a frame is drawn replaces the
     * first. The callback runs on the GL thread.
     */
    public void setSnapshotCallback(ParticleSnapshotCallback callback) {
        snapshotCallback = callback;
        if (glView != null) {
            glView.requestRender();//必须要申请一次GLES20.glReadPixels才有数据。
        }
    }

    /**
     * Same cleanup as pauseAndRelease, plus releaseParticleFragment, which drops the stroke
     * history. Nothing happens when glView is null.
     */
    public void destroy() {
        if (glView != null) {
            glView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (particleEngine != null) {
                        particleEngine.particlesOnPause();
                        particleEngine.releaseParticleFragment();
                    }
                    if (bitmapProgram != null) {
                        bitmapProgram.release();
                        bitmapProgram = null;
                    }
                    if (screenProgram != null) {
                        screenProgram.release();
                        screenProgram = null;
                    }
                    if (frameBufferA != null) {
                        frameBufferA.release();
                        frameBufferA = null;
                    }
                    if (frameBufferB != null) {
                        frameBufferB.release();
                        frameBufferB = null;
                    }
                    if (textureId > 0) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }
                    needsRedraw = true;
                }
            });
            glView.onPause();
        }

    }

    private void sendTouchAction(int action) {
        if (action != TOUCH_ACTION_POINT) {
            queueTouchAction(action, 0, 0);
        }
    }

    /**
     * The outer runnable runs on the GL thread and queues the start or end work again. On
     * ACTION_DOWN this gives the order start, point, start work, point work. The new fragment
     * therefore exists before the first point reaches the engine. On ACTION_UP the final point is
     * handled after the end work.
     */
    private void queueTouchAction(final int action, final float x, final float y) {
        if(glView == null) return;
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case TOUCH_ACTION_START:
                        if (glView != null) {
                            glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    touching = true;
                                    if (editInfo != null) {
                                        // Continuous rendering runs only during a stroke. The end
                                        // work restores RENDERMODE_WHEN_DIRTY.
                                        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                                        // Each stroke gets its own engine, built from the current
                                        // edit info's particle bean and sized to the view. The
                                        // engine is then added as a fragment, and its effect name
                                        // is recorded once.
                                        final long engineId = BZParticleUtil.initParticleEngine
                                                (editInfo.getParticleBean(), true);
                                        BZParticleUtil.particlesOnSurfaceCreated(engineId);
                                        BZParticleUtil.particlesOnSurfaceChanged(engineId, 0, 0, viewWidth, viewHeight);
                                        particleEngine.addParticleFragment(engineId);
                                        if (!effectNames.contains(editInfo.getName())) {
                                            effectNames.add(editInfo.getName());
                                        }
                                    }

                                    // A task that is still pending is reused. postDelayed hides
                                    // the buttons only if the stroke's end work has not removed
                                    // the task within 200 ms.
                                    if (hideTask == null) {
                                        hideTask = new HideButtonsTask(prevButton, nextButton);
                                    }
                                    mainHandler.postDelayed(hideTask, 200);
                                }
                            });
                        }
                        break;
                    case TOUCH_ACTION_END:
                        if (glView != null) {
                            glView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing the pending hide task stops the buttons from
                                    // vanishing after the stroke. Setting needsRedraw bakes the
                                    // finished stroke into frameBufferA on the next rendered
                                    // frame.
                                    mainHandler.removeCallbacks(hideTask);
                                    hideTask = null;

                                    // touching is set to true by the start work and cleared
                                    // here, both on the GL thread.
                                    touching = false;
                                    needsRedraw = true;
                                    particleEngine.particlesOnDrawFrame(-1);
                                    glView.requestRender();
                                    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                                }
                            });
                        }

                        // After a new stroke, undo becomes available and redo is turned off. The
                        // buttons are also made visible again in case the hide task already ran.
                        prevButton.post(new Runnable() {
                            @Override
                            public void run() {
                                prevButton.setVisibility(View.VISIBLE);
                                nextButton.setVisibility(View.VISIBLE);

                                prevButton.setImageResource(R.drawable
                                        .adedit_editor_previous_select);
                                prevButton.setClickable(true);
                                nextButton.setImageResource(R.drawable.adedit_editor_next_enable);
                                nextButton.setClickable(false);
                            }
                        });

                        // This runs in the outer runnable, so the listener is called before the
                        // queued end work clears touching.
                        if (effectEndListener != null) {
                            effectEndListener.onEffectEnd();
                        }
                        break;
                }

                if (glView != null && action == TOUCH_ACTION_POINT) {
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            particleEngine.particlesTouchEvent(x, y);
                        }
                    });
                }
            }
        });
    }

    /**
     * Every event queues a point with its coordinates. Down and up/cancel first queue start or end
     * work. Other actions, such as moves, only feed points.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sendTouchAction(TOUCH_ACTION_START);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sendTouchAction(TOUCH_ACTION_END);
                break;
        }
        queueTouchAction(TOUCH_ACTION_POINT, event.getX(), event.getY());
    }

    /**
     * Sleeps the calling thread for the rest of the frame budget. With a rate of 33, the budget is
     * 30 ms: if 12 ms have passed since the last frame, it sleeps 18 ms; if 40 ms have passed, it
     * does not sleep.
     */
    protected void throttleFrame(int viewFrameRate) {
        long elapsedRealtime = SystemClock.elapsedRealtime() - lastFrameTime;
        long delayMs = 1000 / viewFrameRate - elapsedRealtime;
        if (delayMs > 0) {
            SystemClock.sleep(delayMs);
        }
        lastFrameTime = SystemClock.elapsedRealtime();
    }

    /**
     * Get source bitmap height.
     */
    public int getBitmapHeight() {
        // Returns -1 when there is no usable bitmap. onDrawFrame's snapshot path relies on this to
        // fail createBitmap.
        return (sourceBitmap == null || sourceBitmap.isRecycled()) ? -1 : sourceBitmap.getHeight();
    }

    /**
     * Get source bitmap width.
     */
    public int getBitmapWidth() {
        return (sourceBitmap == null || sourceBitmap.isRecycled()) ? -1 : sourceBitmap.getWidth();
    }

    /**
     * The render request makes a frame be drawn after resuming. That frame lazily recreates the GL
     * objects released by pauseAndRelease.
     */
    public void resume() {
        if (glView != null) {
            glView.onResume();
            glView.requestRender();
        }
    }
}
