/*
 * Applies a frame effect in up to three passes, alternating between two private FBOs. setFrame
 * decides what changes. A crop-only frame only changes the scale type, and an EditFrame sets up
 * the edit program. Any other frame rebuilds the scale, frame and filter-chain programs. render
 * runs applyFilters, then applyFrame, then applyEdit. The last private texture written becomes the
 * output through getOutputTexture, while the external fbo supplies only sizes.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.program.frame.EditProgram;
import com.lanrovo.render.engine.program.frame.EffectProgramFactory;
import com.lanrovo.render.engine.program.frame.FilterChainProgram;
import com.lanrovo.render.engine.program.frame.FrameProgram;
import com.lanrovo.render.engine.program.frame.ScaleProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FrameEffectComponent extends BaseComponent
{

    /**
     * Two buffers created in init and destroyed in release, so init must come before render and
     * release ends use of the component.
     */
    private FBO[] fbos = null;
    /**
     * Set by render when a frame exists and cleared by setFrame(null); while unset
     * getOutputTexture falls back to the base output.
     */
    private Texture resultTexture = null;
    private ScaleProgram scaleProgram;
    private FrameProgram frameProgram;
    private FilterChainProgram filterChain;
    private EditProgram editProgram;

    private Frame frame;
    private Frame editFrame;

    /**
     * True after setFrame with an EditFrame and cleared by setScaleType. It decides whether
     * applyEdit reads the frame's front operate or keeps the stored operateId.
     */
    private boolean editApplied = false;
    /**
     * -1 means no operate id is forced on the edit program.
     */
    private int operateId = -1;

    private String scaleType = "fit_center";

    public void setFrame(Frame f)
    {
        // A crop-only frame changes the scale type but does not replace the current frame.
        if(f != null && f.isOnlyForCrop()){
            setScaleType(f.getScaleType());
            return;
        }

        frame = f;
        if (frame == null)
        {
            resultTexture = null;
            return;
        }
        if (frame instanceof EditFrame)
        {
            if (editProgram == null)
            {
                // Created once and reused for later edit frames.
                editProgram = EffectProgramFactory.createEditProgram(frame);
            }
            editFrame = frame;
            editApplied = true;
        }
        else
        {
            if (scaleProgram == null)
            {
                scaleProgram = EffectProgramFactory.createScaleProgram();
            }

            if (frameProgram != null)
            {
                frameProgram.recycle();
            }
            frameProgram = EffectProgramFactory.createFrameProgram(frame);
            scaleType = frame.getScaleType();

            if (filterChain != null)
            {
                filterChain.recycle();
            }
            filterChain = EffectProgramFactory.createFilterChain(frame);
        }
    }

    public void setEditFrame(EditFrame frame)
    {
        if(editProgram == null)
            editProgram = EffectProgramFactory.createEditProgram(frame);
        editFrame = frame;
    }

    public int getOperateId()
    {
        return operateId;
    }

    public void setOperateId(int operateId)
    {
        this.operateId = operateId;
    }

    /**
     * Rebuilds the frame program from the current frame with the new scale type, and stops
     * applyEdit from re-reading the frame's operate.
     */
    public void setScaleType(String scaleType)
    {
        this.scaleType = scaleType;
        if(frameProgram != null)
            frameProgram.recycle();
        frameProgram = EffectProgramFactory.createFrameProgram(frame);
        frameProgram.setScaleType(this.scaleType);
        editApplied = false;
    }

    public boolean isCenterCrop(){
        // Any other value, including the default "fit_center", counts as not center crop.
        return scaleType.equals("center_crop");
    }

    public FrameEffectComponent(Context ctx)
    {
        super(ctx, ComponentType.FrameEffect);
        init(ctx, false);
    }

    @Override
    public void init(Context ctx, boolean mirror)
    {
        super.init(ctx, mirror);
        fbos = new FBO[2];
        for (int i = 0; i < fbos.length; i++)
        {
            fbos[i] = new FBO();
            fbos[i].initFBO();
        }
    }

    @Override
    public void setInputTexture(Texture texture)
    {
        super.setInputTexture(texture);
    }

    @Override
    public void setFbo(FBO fbo)
    {
        super.setFbo(fbo);
    }

    @Override
    public void release()
    {
        if (scaleProgram != null)
        {
            scaleProgram.recycle();
            scaleProgram = null;
        }

        if(frameProgram != null)
        {
            frameProgram.recycle();
            frameProgram = null;
        }

        if(filterChain != null)
        {
            filterChain.recycle();
            filterChain = null;
        }

        if(editProgram != null)
        {
            editProgram.recycle();
            editProgram = null;
        }

        for (FBO fbo : fbos)
        {
            fbo.uninitFBO();
        }
        fbos = null;
        EffectProgramFactory.releaseShared();
    }

    @Override
    public boolean render()
    {
        if(!visible)
        {
            return false;
        }

        if(fbo == null || inputTexture == null )
        {
            return false;
        }

        Texture texture = inputTexture;

        // With no frame, nothing is drawn and resultTexture keeps its previous value.
        if (frame == null)
        {
            return true;
        }

        // Filters run on the untouched input, and the frame pass receives both the original and
        // the filtered texture.
        Texture filtered = applyFilters(texture);
        texture = applyFrame(texture, filtered);
        texture = applyEdit(texture);

        resultTexture = texture;

        return true;
    }

    @Override
    public Texture getOutputTexture()
    {
        if(resultTexture != null)
        {
            return resultTexture;
        }
        return super.getOutputTexture();
    }

    @Override
    public boolean isTerminal()
    {
        return false;
    }

    /**
     * Shared by all passes: each pass wraps it to 0 or 1, writes that buffer, then increments it.
     * With a two-pass chain starting at 0, the filter passes write 0 and 1, the frame writes 0 and
     * the edit writes 1.
     */
    int pingIndex = 0;

    /**
     * Draws into a square buffer whose side is the larger FBO dimension; for example, 720x1280
     * gives 1280x1280.
     */
    private Texture applyEdit(Texture texture)
    {
        if(editProgram == null)
            return texture;
        if(frame instanceof EditFrame && editApplied)
        {
            editProgram.setOperate(((EditFrame)frame).getFrontOperate());
            operateId = editProgram.resolveOperateId();
        }

        if(operateId != -1)
        {
            editProgram.setOperateId(operateId);
        }
        int pwidth = fbo.getWidth();
        int pheight = fbo.getHeight();
        int linesize = pwidth > pheight ? pwidth : pheight;

        pingIndex = pingIndex %= fbos.length;
        fbos[pingIndex].setTexSize(linesize, linesize);
        fbos[pingIndex].bindFrameBuffer();
        editProgram.setInputTexture(texture);
        editProgram.draw();
        fbos[pingIndex].unbindFrameBuffer();

        texture = fbos[pingIndex].getTexture();
        pingIndex ++;
        return texture;
    }

    private synchronized Texture applyFilters(Texture texture)
    {
        if(filterChain == null)
        {
            return texture;
        }

        // Each pass reads the texture the previous pass wrote; pass 0 reads the component input.
        for (int i = 0; i < filterChain.getPassCount(); i++)
        {
            pingIndex = pingIndex %= fbos.length;
            // Filter passes keep the FBO's own size, unlike the square frame and edit passes.
            fbos[pingIndex].setTexSize(fbo.getWidth(), fbo.getHeight());
            fbos[pingIndex].bindFrameBuffer();
            filterChain.setInputTexture(texture);
            filterChain.setPass(i);
            filterChain.prepare();
            filterChain.draw();
            fbos[pingIndex].unbindFrameBuffer();

            texture = fbos[pingIndex].getTexture();
            pingIndex ++;
        }

        return texture;
    }

    // The scale pass draws the filtered texture, the frame pass draws the original input on top
    private synchronized Texture applyFrame(Texture texture, Texture filteredTexture)
    {
        if(scaleProgram != null && frameProgram != null)
        {
            int pwidth = fbo.getWidth();
            int pheight = fbo.getHeight();
            // The square side is the larger FBO dimension, the same as in applyEdit.
            int maxLineSize = pwidth > pheight ? pwidth : pheight;

            pingIndex = pingIndex %= fbos.length;
            fbos[pingIndex].setTexSize(maxLineSize, maxLineSize);
            fbos[pingIndex].bindFrameBuffer();
            scaleProgram.setInputTexture(filteredTexture);

            scaleProgram.draw();
            frameProgram.setInputTexture(texture);

            frameProgram.draw();
            fbos[pingIndex].unbindFrameBuffer();

            texture = fbos[pingIndex].getTexture();
            pingIndex ++;

            return texture;
        }else{
            return texture;
        }
    }
}
