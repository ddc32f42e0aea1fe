/*
 * Mirrors or flips the input texture into this component's framebuffer by drawing it through a
 * transform program with a scale matrix. setMirrored2 or setFlip builds that matrix. render draws
 * only when a framebuffer, the program and a non-identity matrix are all present. Otherwise it
 * returns false and leaves the framebuffer untouched. The program is created once in init and
 * freed in release.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.TransformProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class MirrorComponent extends BaseComponent {

    private boolean mirrored2 = false;
    /**
     * Created lazily by the first setter call; while it is null or identity, render skips drawing.
     */
    private Matrix flipMatrix = null;

    private TransformProgram transformProgram = null;

    public MirrorComponent(Context context) {
        super(context, ComponentType.Mirror);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean needSquare) {
        super.init(context, needSquare);

        // The null check keeps a repeated init from creating a second program.
        if (null == transformProgram) {
            transformProgram = new TransformProgram(FilterUtil.getTransformFilter());
        }
    }

    @Override
    public void setInputTexture(final Texture inputTexture) {
        super.setInputTexture(inputTexture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(final FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (transformProgram != null) {
            transformProgram.recycle();
            transformProgram = null;
        }
    }

    /**
     * @return true if rendered
     */
    @Override
    public boolean render() {
        if (fbo == null || transformProgram == null) {
            return false;
        }

        // An identity matrix would only copy the input, so the pass is skipped and false is
        // returned instead.
        if (flipMatrix == null || flipMatrix.isIdentity()) {
            return false;
        }

        fbo.bindFrameBuffer();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        transformProgram.setTexture(inputTexture);
        transformProgram.setMatrix(flipMatrix);
        transformProgram.draw();

        fbo.unbindFrameBuffer();

        return true;
    }

    public void setMirrored2(boolean mirrored) {
        if (null == flipMatrix) {
            flipMatrix = new Matrix();
        }
        if (mirrored) {
            // A scale of -1 on x mirrors horizontally, e.g. point (2, 3) maps to (-2, 3).
            flipMatrix.setScale(-1, 1);
        } else {
            flipMatrix.reset();
        }
        mirrored2 = mirrored;
    }

    public void setFlip(boolean x, boolean y) {
        if (null == flipMatrix) {
            flipMatrix = new Matrix();
        }
        if (x || y) {
            // Each true axis gets scale -1. For example, setFlip(true, true) gives scale(-1, -1),
            // which is a 180-degree turn, while (false, false) resets to identity so render skips.
            flipMatrix.setScale(x ? -1 : 1, y ? -1 : 1);
        } else {
            flipMatrix.reset();
        }
        mirrored2 = !flipMatrix.isIdentity();
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
