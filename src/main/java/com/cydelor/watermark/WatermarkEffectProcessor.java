/*
 * Draws the watermark chosen in AppConfig onto a bitmap and reports the result through a callback.
 * process returns the input unchanged when the bitmap is null or recycled, or when the stored
 * index is 0 or less. Otherwise it lazily starts a GL render thread and a BitmapRenderer and
 * configures the renderer with the chosen watermark's images, fixed padding and scale. It then
 * posts the draw to the render thread, where renderAndFinish calls the listener. release stops the
 * thread and frees the renderer, and a later process call creates both again.
 */
package com.cydelor.watermark;

import android.graphics.Bitmap;

import com.melnetor.common.AppContext;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.render.BitmapRenderer;
import com.melnetor.util.render.RenderParams;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.opengllib.thread.GlRenderThread;

public class WatermarkEffectProcessor {

    private GlRenderThread glEffect;
    private BitmapRenderer bitmapRenderer;

    /**
     * Moves a non-VIP user from index 0 to index 1, the first entry the adapter does not gate
     * behind VIP.
     */
    public static void ensureSelection() {
        int index = AppConfig.getInstance().getWatermarkIndex();
        if (index == 0 && !AppConfig.getInstance().isVip()) {
            AppConfig.getInstance().setWatermarkIndex(1);
        }
    }

    public void process(final Bitmap input, final OnFinishListener listener) {

        // When there is nothing to render, the listener gets the original bitmap at once, on the
        // caller's thread.
        if (input == null || input.isRecycled() || AppConfig.getInstance().getWatermarkIndex() <= 0) {
            if (listener != null) {
                listener.onFinish(input);
            }
            return;
        }

        if (glEffect == null) {
            glEffect = new GlRenderThread();
            glEffect.start4();
        }

        if (bitmapRenderer == null){
            bitmapRenderer = new BitmapRenderer(AppContext.getInstance());
        }

        float padding = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp_16);
        // Reads the shared list directly, so the stored index must be below the list size.
        final Watermark watermark = WatermarkConfig.getWatermarks()
                .get(AppConfig.getInstance().getWatermarkIndex());
        final RenderParams params = new RenderParams.RenderParamsBuilder(watermark.mImageResId, watermark.mThumbResId)
                .left((int)padding)
                .bottom((int)padding)
                .scale(25.0F)
                .build();

        bitmapRenderer.render(params);
        // The listener is called later on the render thread, not on the thread that called
        // process.
        glEffect.postEvent(() -> renderAndFinish(input, listener));
    }

    /**
     * Renders at the input bitmap's own width and height.
     */
    private void renderAndFinish(final Bitmap bitmap, final OnFinishListener listener) {
        Bitmap bitmap1  = this.bitmapRenderer.render(bitmap, bitmap.getWidth(), bitmap.getHeight());
        if (listener != null) {
            listener.onFinish(bitmap1);
        }
    }

    public void release() {
        if (this.glEffect != null) {
            this.glEffect.resume();
            this.glEffect.stop();
            this.glEffect = null;
        }
        if (this.bitmapRenderer != null) {
            this.bitmapRenderer.release();
            this.bitmapRenderer = null;
        }
    }

    public interface OnFinishListener {
        void onFinish(Bitmap resultBmp);
    }
}
