/*
 * Draws the input texture through a MaskProgram into the FBO, using a mask bitmap. setMask loads
 * the mask into a MaskProgram it creates on first use, and skips reloading when the same bitmap
 * instance is passed again. A null mask turns rendering off but keeps the program.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.MaskProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.lang.ref.WeakReference;

public class MaskMixComponent extends BaseComponent {

    private MaskProgram maskProgram = null;
    /**
     * Held weakly and used only to compare bitmap identity; it does not keep the bitmap alive.
     */
    private WeakReference<Bitmap> maskBitmap;
    private boolean enabled2 = true;

    public MaskMixComponent(Context ctx)
    {
        super(ctx, ComponentType.MaskMix);
        init(ctx, false);
    }

    @Override
    public void init(Context ctx, boolean mirror)
    {
        super.init(ctx, mirror);
    }

    @Override
    public void setInputTexture(Texture texture)
    {
        super.setInputTexture(texture);
    }

    @Override
    public Texture getOutputTexture()
    {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo)
    {
        super.setFbo(fbo);
    }

    @Override
    public void release()
    {
        if(maskProgram != null)
        {
            maskProgram.recycle();
            maskProgram = null;
            maskBitmap = null;
        }
    }

    @Override
    public boolean render()
    {
        // Returns false until a mask has been loaded, and whenever the last setMask call passed
        // null.
        if(fbo == null || inputTexture == null || maskProgram == null || !enabled2)
        {
            return false;
        }

        fbo.bindFrameBuffer();
        // Cleared first, so areas the mask program leaves undrawn do not keep the previous frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        maskProgram.setInputTexture(inputTexture);
        maskProgram.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    @Override
    public boolean isTerminal()
    {
        return false;
    }

    public void setMask(Bitmap maskBmp)
    {
        if (maskBmp == null)
        {
            enabled2 = false;
            return ;
        }
        enabled2 = true;
        if(maskBitmap != null)
        {
            // The comparison is by instance; a different Bitmap with the same pixels is still
            // loaded again.
            if(maskBitmap.get() == maskBmp)
            {
                return;
            }
        }

        maskBitmap = new WeakReference(maskBmp);
        if(maskProgram == null)
        {
            maskProgram = new MaskProgram();
        }

        maskProgram.loadMask(maskBmp);
    }

}
