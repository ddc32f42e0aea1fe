/*
 * Owns a second framebuffer, gridFbo, which is created in init, released in release, and reported
 * as the output instead of the base class output. render only checks its preconditions (a
 * framebuffer, the grid program, the ready flag and visibility) and returns true when all hold,
 * without drawing anything itself.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.program.BlendProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class MultiGridComponent extends BaseComponent {

    private boolean ready = false;

    private BlendProgram gridProgram = null;
    private FBO gridFbo = null;

    public MultiGridComponent(Context context) {
        super(context, ComponentType.MultiGrid);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean needSquare) {
        super.init(context, needSquare);

        // gridFbo is set up here and torn down only in release, which also nulls it.
        gridFbo = new FBO();
        gridFbo.initFBO();
    }

    @Override
    public void setInputTexture(final Texture inputTexture) {
        super.setInputTexture(inputTexture);
    }

    @Override
    public Texture getOutputTexture() {
        // After release gridFbo is null, so callers get null here rather than a freed texture.
        if (gridFbo == null) {
            return null;
        }
        return gridFbo.getTexture();
    }

    @Override
    public void setFbo(final FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (gridProgram != null) {
            gridProgram.recycle();
            gridProgram = null;
        }
        if (gridFbo != null) {
            gridFbo.uninitFBO();
            gridFbo = null;
        }
    }

    /**
     * @return true if rendered
     */
    @Override
    public boolean render() {
        if (fbo == null || gridProgram == null) {
            return false;
        }

        if (!ready) {
            return false;
        }

        if (!visible) {
            return false;
        }

        return true;
    }


    @Override
    public boolean isTerminal() {
        return false;
    }
}
