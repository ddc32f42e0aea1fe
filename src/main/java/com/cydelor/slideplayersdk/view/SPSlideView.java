/*
 * A slide-player view that lazily creates an SPController through ExportFactory and relays that
 * controller's PlayerCallback events to an optional SlideViewListener. loadResources only uses a
 * controller that already exists and also requires isRenderReady, so getController must run first.
 * Superclass lifecycle hooks forward pause, resume and resize to the controller when there is one.
 * releaseController destroys the controller so the next getController builds a fresh one.
 * Depending on the event, listener calls are either posted to the view's message queue or made
 * directly on the calling thread.
 */
package com.cydelor.slideplayersdk.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.cydelor.common.utils.Logger;
import com.cydelor.slideplayersdk.controller.BaseController;
import com.cydelor.slideplayersdk.export.ExportFactory;
import com.cydelor.slideplayersdk.export.SPController;
import com.cydelor.slideplayersdk.listener.PlayerCallback;
import com.cydelor.slideplayersdk.listener.SlideViewListener;

import java.lang.ref.WeakReference;

public class SPSlideView extends SPRenderView {

    /**
     * Created once in the constructor and handed to every controller this view creates.
     */
    private PlayerCallback callback;
    private SlideViewListener previewListener;
    private SPController controller;

    public SPSlideView(Context context) {
        this(context, null);
    }

    public SPSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initCallback();
    }

    private void initCallback() {
        this.callback = new ViewCallbackAdapter(this);
    }

    /**
     * The render size is taken from getSurfaceSize at creation; later changes reach the controller
     * through onSurfaceResized.
     */
    private SPController createController() {
        SPController controller = ExportFactory.create(getContext());

        controller.setPlayerCallback(callback);
        controller.setRenderSize(getSurfaceSize());
        return controller;
    }

    /**
     * Creates the controller on the first call and returns the same one until releaseController
     * clears it.
     */
    public BaseController getController() {
        if (controller == null) {
            controller = createController();
        }
        return controller;
    }

    //--------- 加载资源---------


    public void loadResources(String configPath, String assets, boolean allowMusic) {
        // Silently ignored when rendering isn't ready or no controller has been created yet;
        // nothing is queued for later.
        if (!isRenderReady()) {
            return;
        }
        Logger.d("SPSlideView", "lifecycle-loadRes");
        SPController ctr = this.controller;
        if (ctr != null) {
            ctr.loadRes(configPath, assets, allowMusic);
        }
    }

    //---载入回调
    private class ViewCallbackAdapter implements PlayerCallback {

        /**
         * The adapter is an inner class, so it reads previewListener from the enclosing view. The
         * view passed in is held weakly, and each callback does nothing once it has been
         * collected.
         */
        private final WeakReference<SPSlideView> viewRef;

        ViewCallbackAdapter(SPSlideView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onLoadResFinish() {
            // Calls the listener directly on the calling thread, unlike the posted callbacks
            // below.
            SPSlideView view = this.viewRef.get();
            SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                Logger.d("SPSlideView", "lifecycle-onControlLoadResFinish, self:" + view.hashCode());
                listener.onSlideLoadResReady(view);
            }
        }

        @Override
        public final void onInitFinish() {
            final SPSlideView view = this.viewRef.get();
            // The listener is captured now, so the posted runnable calls the listener set at
            // callback time even if setOnPreviewListener changes it before the post runs.
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                // Posted to the view's message queue; onPlay, onResume, onPause, onStop,
                // onProgress and onError use the same pattern.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlInitFinish, self:" + view.hashCode());
                        listener.onSurfaceReady(view);

                    }
                });
            }
        }

        @Override
        public final void onPlay() {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlPlay, self:" + view.hashCode());
                        listener.onStart(view);
                    }
                });
            }
        }

        @Override
        public final void onResume() {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlResume, self:" + view.hashCode());
                        listener.onResume(view);
                    }
                });
            }
        }

        @Override
        public final void onPause() {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlPause, self:" + view.hashCode());
                        listener.onPause(view);
                    }
                });
            }
        }

        @Override
        public final void onStop() {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("SPSlideView", "lifecycle-onControlStop, self:" + view.hashCode());
                        listener.onStop(view);
                    }
                });
            }
        }

        @Override
        public void onProgress(final long position) {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(view, position);
                    }
                });
            }
        }

        @Override
        public final void onError(final int errorType, final String errorMsg) {
            final SPSlideView view = viewRef.get();
            final SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(view, errorType, errorMsg);
                    }
                });
            }
        }

        @Override
        public void onEnd() {
            SPSlideView view = viewRef.get();
            SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                // Playback end is reported as the listener's onDestroy, synchronously on the
                // calling thread.
                listener.onDestroy(view);
            }
        }

        @Override
        public void onSeek(long position) {
            SPSlideView view = viewRef.get();
            SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                // A seek is reported as glOnSlidePrepareRender on the calling thread rather than
                // posted.
                listener.glOnSlidePrepareRender(view, position);
            }
        }

        @Override
        public void onReleased() {
            SPSlideView view = viewRef.get();
            SlideViewListener listener = previewListener;
            if (view != null && listener != null) {
                listener.onRelease(view);
            }
        }

        @Override
        public boolean isReady() {
            // Reports not ready once the view has been collected; otherwise defers to
            // isRenderReady.
            SPSlideView view = viewRef.get();
            if (view == null) {
                return false;
            }
            return view.isRenderReady();
        }

        //清除渲染事件
        @Override
        public void clearRender() {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Uses the same code 1 that queueEvent passes to postEvent; queueDelayedEvent uses 2.
            view.clearEvent(1);
        }

        //执行 queue 事件----
        @Override
        public void queueEvent(Runnable event) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.postEvent(1, event);
        }

        @Override
        public void queueDelayedEvent(Runnable event) {
            SPSlideView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.postEvent(2, event);
        }
    }

    //----- 生命周期
    @Override
    protected void onPaused() {
        // Each lifecycle hook below acts only when a controller exists, so before getController or
        // after releaseController they do nothing.
        SPController engine = controller;
        if (engine != null) {
            engine.onActivePause();
        }
    }

    @Override
    protected void onResumed() {
        SPController engine = controller;
        if (engine != null) {
            engine.onActiveResume();
        }
    }

    @Override
    protected void onSurfaceResized(Point size) {
        SPController engine = controller;
        if (engine != null) {
            // Keeps the controller's render size in step with the surface after creation.
            engine.setRenderSize(size);
        }
    }

    @Override
    protected void releaseController() {
        SPController engine = this.controller;
        if (engine != null) {
            // Nulling the field after destroy makes the next getController create a new controller
            // with the current surface size.
            engine.destroy();
            controller = null;
        }
    }

    public void setOnPreviewListener(SlideViewListener listener) {
        // May be set at any time; callbacks read the field when they fire, so events before this
        // call are not delivered.
        this.previewListener = listener;
    }

}
