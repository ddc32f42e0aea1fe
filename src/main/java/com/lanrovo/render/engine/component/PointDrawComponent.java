/*
 * Copies the input texture into this component's framebuffer, then draws 2D point sets over it,
 * one drawPoints call per row of the stored points array. setPoints must be called before render
 * draws anything, because render returns false while points is null or no framebuffer is set. The
 * programs are made in init and freed in release.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.EmptyFilterProgram;
import com.lanrovo.render.engine.program.Point2dProgram;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class PointDrawComponent extends BaseComponent {
    private float[][] points = null;
    /**
     * Stays 0 until setPoints is called.
     */
    private int pointSize = 0;

    private Point2dProgram pointProgram;
    private EmptyFilterProgram pointRenderer;

    public PointDrawComponent(Context context) {
        super(context, ComponentType.Point2dDrawer);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean needSquare) {
        super.init(context, needSquare);
        pointProgram = new Point2dProgram();
        pointRenderer = new EmptyFilterProgram();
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
        if (pointProgram != null) {
            pointProgram.release();
            pointProgram = null;
        }
        if (pointRenderer != null) {
            pointRenderer.recycle();
            pointRenderer = null;
        }
    }

    /**
     * @return true if rendered
     */
    @Override
    public boolean render() {
        if (null == fbo || null == points) {
            return false;
        }
        fbo.bindFrameBuffer();
        // The clear wipes the previous frame before the input is copied in as the background.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        pointRenderer.setTexture(inputTexture);
        pointRenderer.draw();
        int width = fbo.getWidth();
        int height = fbo.getHeight();
        // Each row goes to drawPoints with the constant 1.f, the stored pointSize, and the
        // framebuffer width and height.
        for (int i = 0; i < points.length; ++i) {
            pointProgram.drawPoints(points[i], 1.f, pointSize, width, height);
        }
        fbo.unbindFrameBuffer();
        return true;
    }

    public void setPoints(final float[][] positions, final float[][] texCoords,
                          final float[][] normals, final float[][] colors,
                          final float[][] centers, final float[] faceIds,
                          int pointSize, final int videoWidth, final int videoHeight) {
        // The array is kept by reference, so changes the caller makes to it later show up in the
        // next render.
        points = positions;
        this.pointSize = pointSize;
    }

    @Override
    public boolean isTerminal() {
        return false;
    }
}
