package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.lanrovo.renderlite.callback.SaveCompleteListener;
import com.lanrovo.renderlite.view.EditRenderView;

/**
 * The photo panels' render view: an EditRenderView that remembers whether its surface is ready (a
 * prepared callback set by the panel is still called), adds a set of effects at once and pushes a
 * changed parameter back to the engine.
 */
public class SafeEditRenderView extends EditRenderView {

    private boolean prepared = false;
    private RenderPreparedCallback preparedCallback;

    public SafeEditRenderView(Context context) {
        super(context);
        watchPrepared();
    }

    public SafeEditRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchPrepared();
    }

    private void watchPrepared() {
        super.setRenderPreparedCallback(new RenderPreparedCallback() {
            @Override
            public void onRenderPrepared() {
                prepared = true;
                if (preparedCallback != null) {
                    preparedCallback.onRenderPrepared();
                }
            }
        });
    }

    @Override
    public void setRenderPreparedCallback(RenderPreparedCallback renderPreparedCallback) {
        preparedCallback = renderPreparedCallback;
    }

    public boolean isRenderPrepared() {
        return prepared;
    }

    /** Adds one effect of each given type; returns their parameter ids in the same order. */
    public int[] addFilters(int[] types) {
        return queryInts(types);
    }

    public void initRender() {
        super.refreshRender();
    }

    /** Hands the (changed) parameter object of an effect back to the engine. */
    public void updateParam(int paramId) {
        setParamById(paramId, getParam(paramId));
    }

    public void requestRender() {
        super.refreshRender();
    }

    /** Shows the picture without the effects while original is true. */
    public void setShowOriginal(boolean original) {
        setRenderEnabled(!original);
        super.refreshRender();
    }

    /** Draws the rendered frame into the given bitmap; the listener tells whether it worked. */
    public void save(Bitmap bitmap, SaveCompleteListener listener) {
        loadBitmap(bitmap, listener);
    }

    public void resumeRender() {
        start();
    }

    public void pauseRender() {
        pause();
    }
}
