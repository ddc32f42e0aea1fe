/*
 * Frame callback that stamps a watermark image onto each frame's texture, and needs a current GL
 * context. computeValue builds two framebuffers and two programs at the frame size when it needs
 * them. It copies the input into one buffer, draws the watermark into the other, copies the result
 * back and returns that texture id. onFrameDone releases everything, so the next computeValue
 * builds it again. With no watermark set, the input texture id is returned unchanged.
 */
package com.melnetor.selfie.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.cydelor.callback.FrameCallback;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.gles.program.FilterProgram;
import com.cydelor.mediabridgelib.gles.program.WaterMarkProgram;
import com.cydelor.mediabridgelib.util.FilterUtil;

public class WatermarkController implements FrameCallback {

    /**
     * Null means pass-through. setWatermark does not touch an existing waterMarkProgram, so a new
     * image takes effect only after onFrameDone clears it.
     */
    private Watermark watermark = null;
    /**
     * fboB holds the input copy and the final result; fboA holds the watermarked pass.
     */
    private FBO fboA, fboB = null;
    private WaterMarkProgram waterMarkProgram = null;
    private FilterProgram filterProgram = null;
    private Context context;

    public WatermarkController(Context context) {
        this.context = context;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    /**
     * Runs whenever any of the four resources is null. It creates both FBOs and the filter program
     * anew each time but keeps an existing waterMarkProgram. A negative texture id or a missing
     * watermark returns before anything is built, so computeValue skips drawing.
     */
    private void initPrograms(Context context, int textureId, int width, int height) {
        if (textureId < 0 || watermark == null) {
            Logger.d("VideoWaterMarkControlle", "initWaterMarkProgram fail");
            return;
        }

        fboA = new FBO();
        fboA.initFBO();
        fboA.setTexSize(width, height);

        fboB = new FBO();
        fboB.initFBO();
        fboB.setTexSize(width, height);

        filterProgram = new FilterProgram(FilterUtil.getEmptyFilter()) {
            // Texture coordinates passed in place of the program's defaults. Both copies use them,
            // so the same mapping is applied on the way in and on the way out.
            final float[] texCoords = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

            @Override
            protected void setVetextAttribs() {
                setVetextAttribPointer("aPosition", VERTEXT_COOD);
                setVetextAttribPointer("aTextureCoord", texCoords);
            }
        };

        Bitmap bitmap = watermark.getImage(context.getResources());
        if (waterMarkProgram == null) {
            waterMarkProgram = new WaterMarkProgram();
            waterMarkProgram.setWarterMark(bitmap);
            // The matrix is computed once from the rect 0,0,width,height, so placement follows the
            // size of the first frame after each onFrameDone.
            waterMarkProgram.setWaterMarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark, new Rect(0, 0, width, height)));
        }
    }

    @Override
    public int computeValue(int textureId, int width, int height) {
        if (watermark != null) {
            // Checked again after init because init can fail and leave fields null, in which case
            // the frame passes through.
            if (filterProgram == null || waterMarkProgram == null || fboA == null || fboB == null) {
                initPrograms(context, textureId, width, height);
            }

            if(filterProgram != null && waterMarkProgram != null && fboA != null && fboB != null) {

                fboB.bindFrameBuffer();
                filterProgram.setImageTexture(new Texture(textureId, width, height));
                filterProgram.draw();
                fboB.unbindFrameBuffer();
                textureId = fboB.getTexName();

                // Reads the copy in fboB and writes to fboA. Two buffers are needed because a GL
                // pass cannot sample the texture it is rendering into.
                fboA.bindFrameBuffer();
                waterMarkProgram.setImageTexture(new Texture(textureId, width, height));
                waterMarkProgram.draw();
                fboA.unbindFrameBuffer();
                textureId = fboA.getTexName();

                // Copies the watermarked result back into fboB. The returned id is fboB's texture,
                // which stays valid only until onFrameDone frees it.
                fboB.bindFrameBuffer();
                filterProgram.setImageTexture(new Texture(textureId, width, height));
                filterProgram.draw();
                fboB.unbindFrameBuffer();
                textureId = fboB.getTexName();
            }
        }

        // Runs on every call, including pass-through, so blending is left off for whatever draws
        // next.
        GLES20.glDisable(GLES20.GL_BLEND);
        return textureId;
    }

    /**
     * Frees the programs and framebuffers after each frame, so computeValue creates them again at
     * the next frame's size.
     */
    @Override
    public void onFrameDone() {
        if (filterProgram != null) {
            filterProgram.recycle();
            filterProgram = null;
        }

        if (waterMarkProgram != null) {
            waterMarkProgram.recycle();
            waterMarkProgram = null;
        }

        if (fboB != null) {
            fboB.uninitFBO();
            fboB = null;
        }

        if (fboA != null) {
            fboA.uninitFBO();
            fboA = null;
        }
    }
}
