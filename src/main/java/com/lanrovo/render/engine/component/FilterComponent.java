/*
 * Applies the selected Filter to the input texture and writes the result into the FBO. setFilter
 * builds a TransformProgram through FilterProgramFactory and recycles the previous one. render
 * dispatches on the program type: GPUBeautyProgram and LUTProgram draw themselves when their
 * setupSize accepts the size. Every other case uses the generic path, which binds the FBO and
 * draws with aspect, strength and clip rect. The face, config and preview-size hooks do nothing.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.RectF;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.lanrovo.render.engine.program.AspectProgram;
import com.lanrovo.render.engine.program.TransformProgram;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.program.GPUBeautyProgram;
import com.cydelor.stickersdk.program.LUTProgram;

public class FilterComponent extends SubComponent
{

    /**
     * Owned here and recycled on every filter change and on release.
     */
    private TransformProgram program = null;
    /**
     * Reset to 0.7 by every setFilter that changes the filter, so setStrength must come after
     * setFilter.
     */
    private float strength = 0.7f;
    private Filter filter = null;
    private RectF clipRect = null;
    private boolean skipDraw = false;

    public FilterComponent(Context ctx)
    {
        super(ctx, ComponentType.Filter);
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
    public void updateFaces(float[][] mark, float[][] updownMark, float[][] leftMark, float[][] rightMark, float[][] bothEyesMark,
                            float[] rotation, boolean mirror, int sort)
    {

    }

    @Override
    public void updateConfig(String configPath, StickerConfigInfo configInfo)
    {
    }

    @Override
    public void release()
    {
        if (program != null)
        {
            program.recycle();
            program = null;
        }
        filter = null;
    }

    @Override
    public void release2(){

    }

    @Override
    public boolean render()
    {
        if(fbo == null)
        {
            return false;
        }

        if(this.program == null || filter == null)
        {
            return false;
        }

        if(this.inputTexture == null)
        {
            return false;
        }

        // The program is still resized while hidden or skipped, so the next drawn frame already
        // has the input's size.
        if(!visible || skipDraw)
        {
            program.setSize(inputTexture.getWidth(), inputTexture.getHeight());
            return false;
        }

        boolean handled = false;

        if (this.program instanceof GPUBeautyProgram)
        {
            GPUBeautyProgram gpuBeautyProgram = (GPUBeautyProgram) this.program;
            // Draws directly only when setupSize returns true; otherwise handled stays false and
            // the generic path runs.
            if (gpuBeautyProgram.setupSize(this.inputTexture.getWidth(), this.inputTexture.getHeight(), needsUpdate))
            {
                gpuBeautyProgram.drawTexture(this.inputTexture.getTexName(), fbo.getTexName());
                handled = true;
            }
        }

        if(this.program instanceof LUTProgram)
        {
            LUTProgram lutProgram = (LUTProgram) this.program;
            // Sized from the FBO rather than the input, and writes into the FBO's own texture.
            if (lutProgram.setupSize(fbo.getWidth(), fbo.getHeight(), needsUpdate))
            {
                lutProgram.drawTexture(this.inputTexture.getTexName(), fbo.getTexture().getTexName());
                handled = true;
            }
        }

        if (!handled)
        {
            TransformProgram program = this.program;
            float strength = this.strength;

            fbo.bindFrameBuffer();
            program.prepare();
            // Width over height of the FBO; for example, 720x1280 gives 0.5625.
            program.setAspectRatio(fbo.getWidth() * 1.0f / fbo.getHeight());

            if (this.program instanceof AspectProgram)
            {
                // When mirrored, the aspect is 4:3 for rotation 90 or 270 and 3:4 otherwise. With
                // needsUpdate the angle is 360 minus rotation, so 90 becomes 270. Without
                // mirroring the angle is 0 and the FBO ratio is used.
                if (mirrored)
                {
                    float aspect = rotation == 90 || rotation == 270 ? 4.0f / 3.0f : 3.0f / 4.0f;
                    ((AspectProgram) this.program).setAspect(needsUpdate ? 360 - rotation: rotation, aspect);
                }
                else
                {
                    ((AspectProgram) this.program).setAspect(0, fbo.getWidth() * 1.0f / fbo.getHeight());
                }
            }

            program.setInputTexture(this.inputTexture);

            program.setStrength(strength);
            program.setClipRect(clipRect);
            program.draw();
            fbo.unbindFrameBuffer();
        }

        return true;
    }

    @Override
    public void setPreviewSize(int width, int height)
    {

    }

    @Override
    public boolean isTerminal()
    {
        return false;
    }

    private int rotation = 0;

    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    /**
     * An equal filter returns early and keeps the program and strength. A null filter leaves no
     * program, so render returns false until a filter is set. photoNum goes to setTextureIndex.
     */
    public void setFilter(Filter filter, int photoNum)
    {
        if (this.filter != null && this.filter.equals(filter))
        {
            return;
        }
        this.filter = filter;
        if (program != null)
        {
            program.recycle();
            program = null;
        }

        if (filter != null)
        {
            program = FilterProgramFactory.createFilterProgram(filter);
            program.setTextureIndex(photoNum);
            if (mirrored)
            {
                program.flush();
            }
        }
        strength = 0.7f;
    }

    public void setStrength(float value)
    {
        strength = value;
    }

    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Stores the reference as given, and the generic draw path reads it each frame.
     */
    public synchronized void setClipRect(RectF rect)
    {
        clipRect = rect;
    }

    public RectF getClipRect()
    {
        return clipRect;
    }

    public void flush()
    {
        if (program != null) {
            program.flush();
        }
    }

    /**
     * Has no effect while no filter program exists.
     */
    public void applyMatrix(float[] matrix)
    {
        if (program != null)
        {
            program.applyMatrix(matrix);
        }
    }

    public float[] getProgramMatrix()
    {
        if (program != null)
        {
            return program.getMatrix();
        }
        return null;
    }

    public void setSkipDraw(boolean skip)
    {
        this.skipDraw = skip;
    }
}
