/*
 * Renders a source bitmap through the render engine, either as NV21 data or as a GL texture, and
 * keeps an undo/redo list of sources. setSrcBitmap, undo and redo all go through showSource.
 * showSource converts the bitmap on the calling thread and queues the texture work on the GL
 * thread, deleting the old texture before creating the new one. onRenderCreated and
 * onRenderReleased create and delete the texture along with the render context, and the
 * PreparedCallback is told about readiness and frame size. stopEngine recycles the last shown
 * bitmap.
 */
package com.calnonex.component.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.cydelor.colorspacelib.YuvConverter;
import com.cydelor.opengllib.util.TextureUtils;
import com.cydelor.render.input.RenderInput;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.provider.impl.ResProviderImpl;
import com.cydelor.render.renderview.UFRenderView;
import com.calnonex.component.base.provider.VideoProviderFactory;

public class EditRenderView extends UFRenderView
        implements UFRenderView.OnFrameSizeChangedListener, UFRenderView.OnRenderListener {

    /**
     * These are the same values the two RenderInput fields below are constructed with.
     */
    private static final int SRC_TYPE_TEXTURE = 1;
    private static final int SRC_TYPE_NV21_IMAGE = 3;

    private final ParamAffineTransform transform;
    private boolean prepared = false;
    private int renderSrcType = SRC_TYPE_TEXTURE;
    private final RenderInput sourceNV21;
    private final RenderInput textureFrame;
    private Bitmap sourceBitmap;

    private PreparedCallback callback = null;
    /** The sources set since the last complete(), oldest first; historyIndex is the one shown. */
    private final List<Bitmap> history = new ArrayList<>();
    /**
     * -1 means nothing has been set yet, and undo, redo and complete then do nothing.
     */
    private int historyIndex = -1;

    public EditRenderView(Context context) {
        super(context);
        sourceNV21 = new RenderInput(3);
        textureFrame = new RenderInput(1);
        transform = new ParamAffineTransform();
        // Sets the engine's resource provider and video provider factory once, before the
        // listeners are registered.
        notifyFrameStart();
        setOnRenderListener(this);
        setOnFrameSizeChangedListener(this);
    }

    /**
     * prepare resources and states
     */
    private void notifyFrameStart() {
        ResProviderImpl resProviderImpl = new ResProviderImpl(getContext(), null);
        getEngine().setResProvider(resProviderImpl);
        VideoProviderFactory videoProviderFactory = new VideoProviderFactory(getContext().getApplicationContext(), false);
        getEngine().setProviderCallback(videoProviderFactory);
    }

    /**
     * @param renderSrcType {@link #SRC_TYPE_TEXTURE} or {@link #SRC_TYPE_NV21_IMAGE}
     */
    public void setRenderSrcType(int renderSrcType) {
        this.renderSrcType = renderSrcType;
    }

    public void setSrcBitmap(final Bitmap bitmap) {
        // A new source drops the steps that were undone before it.
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(bitmap);
        historyIndex = history.size() - 1;
        showSource(bitmap);
    }

    /** Shows the source set before the current one, if there is one. */
    public void undo() {
        // Index 0 is the oldest source, so undo stops there.
        if (historyIndex > 0) showSource(history.get(--historyIndex));
    }

    /** Shows again the source that undo went back from, if there is one. */
    public void redo() {
        if (historyIndex < history.size() - 1) showSource(history.get(++historyIndex));
    }

    /** Ends the edit: the shown source stays, the steps before and after it are forgotten. */
    public void complete() {
        // With [A, B, C] at index 1, this leaves [B] at index 0, so undo and redo have nothing
        // left to go to.
        if (historyIndex < 0) return;
        Bitmap shown = history.get(historyIndex);
        history.clear();
        history.add(shown);
        historyIndex = 0;
    }

    /** Runs the task now if the view has its size, else once its next layout has given it one. */
    public void runAfterLayout(final Runnable task) {
        // The width check also makes a view laid out at zero width wait for a later layout.
        if (isLaidOut() && getWidth() > 0) {
            task.run();
            return;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // The listener removes itself before running, so the task runs once and not again
                // on later layouts.
                removeOnLayoutChangeListener(this);
                task.run();
            }
        });
    }

    private void showSource(final Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        // The NV21 conversion runs for both source types, because the engine size set below is
        // taken from its result.
        syncSurfaceSize();
        awaitSurfaceReady();
        // This is queued before the upload, so uploadTexture finds no valid texture and builds one
        // from the new bitmap. uploadTexture skips its work while a valid texture is still held.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseTexture();
            }
        });
        transform.setFlip(false, true);
        getEngine().setTransform(transform);
        getEngine().setSize(sourceNV21.size.x, sourceNV21.size.y);
        // Any other type sets no new input and only requests a render.
        if (renderSrcType == SRC_TYPE_NV21_IMAGE) {
            getEngine().setInput(sourceNV21);
        } else if (renderSrcType == SRC_TYPE_TEXTURE) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    uploadTexture();
                    getEngine().setInput(textureFrame);
                }
            });
        }
        requestRender();
    }

    /**
     * Runs the task on the GL thread, in order with the other queued events.
     */
    public void runOnRenderThread(Runnable task) {
        queueEvent(task);
    }

    public RenderInput getSourceNV21() {
        return sourceNV21;
    }

    private void syncSurfaceSize() {
        Point inOutSize = new Point();
        // convertBitmap writes its output size into inOutSize, which then becomes the input size.
        sourceNV21.data = YuvConverter.convertBitmap(sourceBitmap, inOutSize, 1);
        sourceNV21.size.set(inOutSize.x, inOutSize.y);
        sourceNV21.format = 1;
    }

    private void uploadTexture() {
        // Called from a queued event or from onRenderCreated. While a valid texture is held,
        // nothing is uploaded.
        if (sourceBitmap != null && !textureFrame.isInputValid()) {
            textureFrame.textureId = TextureUtils.createBitmapTexture(sourceBitmap);
            textureFrame.size.set(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
    }

    private void releaseTexture() {
        if (textureFrame.isInputValid()) {
            TextureUtils.deleteTexture(textureFrame.textureId);
            textureFrame.textureId = 0;
        }
    }

    private void recycleSourceBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    @Override
    public void stopEngine() {
        // The engine stops before the bitmap is recycled. Only the last shown bitmap is recycled,
        // not the others kept in history.
        super.stopEngine();

        recycleSourceBitmap();
    }

    @Override
    public void onRenderCreated(UFRenderView view) {
        // In NV21 mode, showSource has already set the input, so only texture mode needs work
        // here.
        if (renderSrcType == SRC_TYPE_TEXTURE) {
            uploadTexture();
            getEngine().setInput(textureFrame);
        }
        prepared = true;
        // The callback runs only after prepared is set, and only if one has been registered.
        if (callback != null) callback.onPrepared();
    }

    @Override
    public void onRenderReleased(UFRenderView view) {
        releaseTexture();
        prepared = false;
    }

    @Override
    public void onFrameStart(UFRenderView view) {

    }

    @Override
    public void onFrameEnd(UFRenderView view) {

    }

    public void setEditRenderPreparedCallback(PreparedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void glOnFrameSizeChanged(UFRenderView view, int width, int height) {
        // Forwards the new frame size to the callback, if one is set.
        if (callback != null) callback.onFrameSizeChanged(width, height);
    }

    public interface PreparedCallback {
        void onPrepared();

        void onFrameSizeChanged(int windowWidth, int windowHeight);
    }
}
