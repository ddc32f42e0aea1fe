/*
 * Base for drawers that stream vertices: draw feeds two attributes of two floats per vertex from
 * vertexBuffer and textureBuffer, then passes flipY, offset 0 and vertexCount to the subclass's
 * onDraw. Before draw, callers set both attribute locations and the subclass fills both buffers
 * and vertexCount.
 */
package com.cydelor.opengllib.draw;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public abstract class BaseDrawer {

    /**
     * vertex coordinates
     */
    private float[] vertexCoords = new float[] {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };

    /**
     * default texture coordinate
     */
    private float[] textureCoords = new float[] {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    protected boolean flipY = false;

    private int positionHandle;
    private int textureHandle;
    protected int vertexCount;

    public void draw() {
        GLES20.glEnableVertexAttribArray(positionHandle);
        // glVertexAttribPointer reads from the buffer's current position, so rewinding each buffer
        // right after keeps every draw starting at the first vertex.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        ((Buffer) vertexBuffer).position(0);

        GLES20.glEnableVertexAttribArray(textureHandle);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        ((Buffer) textureBuffer).position(0);

        onDraw(flipY, 0, vertexCount);
    }

    public void setTextureHandle(int textureHandle) {
        this.textureHandle = textureHandle;
    }

    public void setPositionHandle(int positionHandle) {
        this.positionHandle = positionHandle;
    }

    protected abstract void onDraw(boolean flipY, int offset, int vertexCount);
}
