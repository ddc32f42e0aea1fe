/*
 * Copies the input texture into this component's framebuffer, then overlays 3D point sets on it
 * with depth testing enabled. Entry i of texCoords, normals, colors and depths forms one set,
 * which is passed to the point drawer together with the framebuffer size. render needs a
 * framebuffer and non-null texCoords. The programs are made in init and freed in release.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.EmptyFilterProgram;
import com.lanrovo.render.engine.program.PointDrawer;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class Point3dDrawComponent extends BaseComponent {
    private float[][] positions = null;
    private float[][] texCoords = null;
    private float[][] normals = null;
    private float[] depths = null;
    private float[][] colors = null;
    private int pointCount = 0;

    private PointDrawer point3dProgram;
    private EmptyFilterProgram pointRenderer;

    public Point3dDrawComponent(Context context) {
        super(context, ComponentType.Point3dDrawer);
        init(context, false);
    }


    @Override
    public void init(Context context, boolean needSquare) {
        super.init(context, needSquare);
        point3dProgram = new PointDrawer();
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
        if (point3dProgram != null) {
            point3dProgram.release();
            point3dProgram = null;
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
        if (null == fbo || null == texCoords) {
            return false;
        }
        fbo.bindFrameBuffer();
        // Depth testing stays enabled after this method returns, since render never disables it.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        pointRenderer.setTexture(inputTexture);
        // The input is drawn first as the background, so the points land on top of the image.
        pointRenderer.draw();
        int width = fbo.getWidth();
        int height = fbo.getHeight();
        // The length of texCoords sets the number of point sets. normals, colors and depths are
        // indexed with the same i, so each needs at least that many entries.
        for (int i = 0; i < texCoords.length; ++i) {
            point3dProgram.drawPoints(texCoords[i], normals[i], colors[i],
                    depths[i], width, height);
        }
        fbo.unbindFrameBuffer();
        return true;
    }


    @Override
    public boolean isTerminal() {
        return false;
    }
}
