/*
 * Redraws the input texture through a TransformProgram using an android.graphics.Matrix, writing
 * into the FBO given by setFbo. render draws nothing and returns false when there is no FBO or
 * program, or when the matrix is null or the identity. The texture, FBO and output overrides only
 * delegate to BaseComponent.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.TransformProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * Transform component
 */

public class TransformComponent extends BaseComponent {
    private Matrix matrix = null;
    private TransformProgram transformProgram = null;

    public TransformComponent(Context context) {
        super(context, ComponentType.Transform);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean isReInit) {
        super.init(context, isReInit);
        transformProgram = new TransformProgram(FilterUtil.getTransformFilter());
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
        // Afterwards the program is null, so render returns false until init creates a new one.
        if (transformProgram != null) {
            transformProgram.recycle();
            transformProgram = null;
        }
    }

    @Override
    public boolean render() {
        if (fbo == null || transformProgram == null) {
            return false;
        }

        // An identity matrix would only copy the image, so no pass is made; getOutputTexture still
        // returns the FBO's texture after a false result, not the input.
        if (matrix == null || matrix.isIdentity()) {
            return false;
        }

        fbo.bindFrameBuffer();
        // Clearing first keeps older FBO contents from showing where the transformed image does
        // not cover the target.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        transformProgram.setSourceTexture(inputTexture);
        transformProgram.setMatrix(matrix);
        transformProgram.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
