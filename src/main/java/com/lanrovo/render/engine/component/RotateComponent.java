/*
 * Rotates the input texture into this component's framebuffer using a transform program and an
 * android.graphics.Matrix built by setRotation. For quarter-turn angles it also swaps the
 * framebuffer's texture width and height, unless the inherited mirrored flag is set. render draws
 * only when the matrix is non-identity, so a rotation of 0 skips the pass and returns false.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.TransformProgram;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class RotateComponent extends BaseComponent {

    private Matrix rotateMatrix = null;
    /**
     * Raw angle in degrees, stored as given without normalizing, for the modulo test in render.
     */
    private int rotation = 0;

    private TransformProgram transformProgram = null;

    public RotateComponent(Context context) {
        super(context, ComponentType.Rotate);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean needSquare) {
        super.init(context, needSquare);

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

        // rotation % 180 == 90 holds for 90 and for 270 (270 % 180 = 90), where width and height
        // trade places. A negative angle such as -90 gives -90 and does not match.
        if (!mirrored && (rotation % 180 == 90)) {
            fbo.setTexSize(fbo.getHeight(), fbo.getWidth());
        }

        // setRotation(0) yields an identity matrix, so nothing is drawn and false is returned.
        if (rotateMatrix == null || rotateMatrix.isIdentity()) {
            return false;
        }

        fbo.bindFrameBuffer();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        transformProgram.setTexture(inputTexture);
        transformProgram.setMatrix(rotateMatrix);
        transformProgram.draw();

        fbo.unbindFrameBuffer();

        return true;
    }


    public void setRotation(int rotate) {
        if (null == rotateMatrix) {
            rotateMatrix = new Matrix();
        }
        // setRotate replaces any previous matrix content with a rotation in degrees about the
        // origin.
        rotateMatrix.setRotate(rotate);
        rotation = rotate;
    }


    public int getRotation() {
        return rotation;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
