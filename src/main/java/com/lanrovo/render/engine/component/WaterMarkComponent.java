/*
 * Draws the input texture with a watermark image over it into the FBO given by setFbo.
 * setWatermark loads the watermark's bitmap into a WatermarkProgram that it creates on first use.
 * render recomputes the watermark's placement matrix from the input size every frame before
 * drawing, and returns false when there is no watermark, FBO or input.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.WatermarkProgram;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class WaterMarkComponent extends BaseComponent {
    private Watermark watermark = null;
    private WatermarkProgram watermarkProgram = null;

    public WaterMarkComponent(Context context) {
        super(context, ComponentType.WaterMark);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean isReInit) {
        super.init(context, isReInit);
    }

    @Override
    public void setInputTexture(Texture texture) {
        super.setInputTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fboTemp) {
        super.setFbo(fboTemp);
    }

    @Override
    public void release() {
        // Only the GL program is recycled; the watermark reference is kept.
        if (watermarkProgram != null) {
            watermarkProgram.recycle();
            watermarkProgram = null;
        }
    }

    @Override
    public boolean render() {
        if (fbo == null || watermark == null || inputTexture == null) {
            return false;
        }
        if (watermarkProgram == null) {
            watermarkProgram = new WatermarkProgram();
            watermarkProgram.setWaterMark(watermark.getImage(context.getResources()));
        }
        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int width = inputTexture.getWidth();
        int height = inputTexture.getHeight();
        // Placement is built from a rect covering the whole input, e.g. 0,0,720,1280, so it
        // follows size changes without a new setWatermark.
        watermarkProgram.setWaterMarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark, new Rect(0, 0, width, height)));
        watermarkProgram.setSourceTexture(inputTexture);
        watermarkProgram.draw();
        fbo.unbindFrameBuffer();
        return true;
    }


    public void setWatermark(Watermark watermarkTemp) {
        // Compared by reference, so setting the same object again skips reloading its bitmap,
        // while an equal but distinct object reloads it.
        if (this.watermark == watermarkTemp) {
            return;
        }

        this.watermark = watermarkTemp;

        // Clearing to null keeps the program but makes render return false.
        if (watermark == null) {
            return;
        }

        Bitmap watermarkBitmap = watermark.getImage(context.getResources());
        if (watermarkProgram == null) {
            watermarkProgram = new WatermarkProgram();
        }
        watermarkProgram.setWaterMark(watermarkBitmap);

    }

    @Override
    public boolean isTerminal() {
        return false;
    }

}
