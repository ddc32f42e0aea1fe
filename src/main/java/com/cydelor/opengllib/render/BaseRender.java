/*
 * Shared state for the renderers: a program, vertex geometry, an input texture and two 4x4
 * matrices, both identity until replaced. release() frees only the program.
 */
package com.cydelor.opengllib.render;

import android.opengl.Matrix;

import com.cydelor.opengllib.program.ShaderProgram;
import com.cydelor.opengllib.draw.VertexArray;
import com.cydelor.opengllib.texture.GlTexture;

public abstract class BaseRender {

    protected ShaderProgram program;
    protected VertexArray geometry;
    protected GlTexture texture;
    protected float[] texMatrix = new float[16];
    protected float[] vertexMatrix = new float[16];

    public BaseRender() {
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.setIdentityM(vertexMatrix, 0);
    }

    /**
     * Keeps the caller's array itself, so later edits to that array change what the next draw
     * uses.
     */
    public void setVertexMatrix(float[] vertexMatrix) {
        this.vertexMatrix = vertexMatrix;
    }

    public void setTexture(GlTexture texture) {
        this.texture = texture;
    }

    public void release() {
        if (program != null) {
            program.release();
        }
    }


}
