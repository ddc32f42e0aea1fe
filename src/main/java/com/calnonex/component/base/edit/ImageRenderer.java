/*
 * Renders bitmaps off screen through its own render engine on a dedicated GL thread. The
 * constructor starts the thread and gives the engine a resource provider and a flipped transform.
 * renderAsync converts the bitmap to NV21 on the caller's thread, then posts the whole render to
 * the render thread, where the result goes to the listener before the engine is paused. release
 * sets a volatile flag that both renderAsync and already posted tasks check, so nothing starts
 * rendering after it.
 */
package com.calnonex.component.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.cydelor.colorspacelib.YuvConverter;
import com.cydelor.opengllib.thread.GlRenderThread;
import com.cydelor.render.effect.RenderEngine;
import com.cydelor.render.effect.RenderEngineFactory;
import com.cydelor.render.input.RenderInput;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.param.ParamAffineTransform;
import com.cydelor.render.param.ParamBase;
import com.cydelor.render.provider.impl.ResProviderImpl;
import com.cydelor.render.tool.ToolIds.ToolId;

import java.util.concurrent.ConcurrentHashMap;

public class ImageRenderer {

    private final Context context;
    private final RenderEngine renderEngine;
    private final GlRenderThread renderThread;
    private volatile boolean released;
    /**
     * Holds the extras of filter effects whose toolId is 4096 across one persistEffects and flush.
     * It is cleared at the start of each collect.
     */
    private ConcurrentHashMap<ToolId, ParamBase> paramCache;

    public ImageRenderer(Context context) {
        this.context = context.getApplicationContext();
        this.renderThread = new GlRenderThread();
        this.renderThread.start();
        this.paramCache = new ConcurrentHashMap<>();
        this.renderEngine = RenderEngineFactory.createEngine(this.context);
        this.renderEngine.setResProvider(new ResProviderImpl(context));
        ParamAffineTransform paramAffineTransform = new ParamAffineTransform();
        paramAffineTransform.setFlip(false, true);
        this.renderEngine.setTransform(paramAffineTransform);
    }

    /**
     * The converter reports the output size through the Point, and that size becomes the input
     * size.
     */
    private RenderInput toSourceNV21(Bitmap bitmap) {
        RenderInput renderInput = new RenderInput(3);
        Point point = new Point();
        renderInput.data = YuvConverter.convertBitmap(bitmap, point, 1);
        renderInput.size.set(point.x, point.y);
        renderInput.format = 1;
        return renderInput;
    }

    private boolean collectEffectParams() {
        this.paramCache.clear();
        ConcurrentHashMap<ToolId, ParamBase> effectMap = this.renderEngine.getEffectMap();
        for (ToolId toolId : effectMap.keySet()) {
            if (toolId.toolId == 4096) {
                FilterParam filterParam = (FilterParam) effectMap.get(toolId);
                // Only filters with non-empty extras are cached, each in a new FilterParam that
                // shares the same extras object rather than a copy.
                if (filterParam.extras != null && filterParam.extras.size() > 0) {
                    FilterParam filterParam2 = new FilterParam();
                    filterParam2.extras = filterParam.extras;
                    this.paramCache.put(toolId, filterParam2);
                }
            }
        }
        // True when at least one filter was cached.
        return this.paramCache.size() > 0;
    }

    private void applyCachedParams() {
        for (ToolId toolId : this.paramCache.keySet()) {
            if (toolId.toolId == 4096) {
                FilterParam filterParam = (FilterParam) this.paramCache.get(toolId);
                if (filterParam.extras != null && filterParam.extras.size() > 0) {
                    // Writes the saved extras onto the engine's current effect with the same
                    // native id and updates it. The engine then holds the extras taken before
                    // persistEffects, whatever that call did to its effects.
                    FilterParam filterParam2 = (FilterParam) this.renderEngine.getEffect(toolId.nativeId);
                    filterParam2.extras = filterParam.extras;
                    this.renderEngine.updateEffect(toolId.nativeId);
                }
            }
        }
    }

    public RenderEngine getEngine() {
        return this.renderEngine;
    }

    /**
     * The bitmap is converted on the calling thread; input and size are set and the render runs
     * later on the render thread, and the listener is called there.
     */
    public void renderAsync(final Bitmap bitmap, final OnResultListener onResultListener) {
        if (this.released) {
            return;
        }
        final RenderInput renderInput = toSourceNV21(bitmap);
        this.renderThread.postEvent(new Runnable() {

            @Override
            public void run() {
                // Checked again on the render thread, because release may have run after the task
                // was posted.
                if (ImageRenderer.this.released) {
                    return;
                }
                ImageRenderer.this.renderEngine.setSize(renderInput.size.x, renderInput.size.y);
                ImageRenderer.this.renderEngine.setInput(renderInput);
                ImageRenderer.this.renderEngine.start();
                // Extras are captured before persistEffects and the first flush, written back
                // after them, and flushed again before the bitmap is read.
                ImageRenderer.this.collectEffectParams();
                ImageRenderer.this.renderEngine.persistEffects();
                ImageRenderer.this.renderEngine.flushCache();
                ImageRenderer.this.applyCachedParams();
                ImageRenderer.this.renderEngine.flushCache();
                Bitmap currentBitmap = ImageRenderer.this.renderEngine.getBitmap();
                // The listener runs on the render thread while the engine is still started, and
                // pause runs only after the listener returns.
                onResultListener.onResult(currentBitmap);
                ImageRenderer.this.renderEngine.pause();
            }
        });
    }

    public void release() {
        // A second release does nothing.
        if (this.released) {
            return;
        }
        // Set before the thread stops, so any task still queued returns early.
        this.released = true;
        this.renderThread.resume();
        this.renderThread.stop();
        this.renderEngine.stop();
    }

    public interface OnResultListener {

        void onResult(Bitmap bitmap);
    }
}
