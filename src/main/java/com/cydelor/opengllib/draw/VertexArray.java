/*
 * Full-screen quad geometry for the renderers: init() fills the position and texture coordinate
 * buffers, the two attribute setters point shader attributes at them, draw() draws the quad as a
 * triangle strip.
 */
package com.cydelor.opengllib.draw;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexArray {

    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private FloatBuffer positions;
    private FloatBuffer texCoords;

    public void init() {
        positions = toBuffer(POSITIONS);
        texCoords = toBuffer(TEX_COORDS);
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void setPositionAttribute(int location) {
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, positions);
    }

    public void setTexCoordAttribute(int location) {
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, texCoords);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, POSITIONS.length / 2);
    }
}
