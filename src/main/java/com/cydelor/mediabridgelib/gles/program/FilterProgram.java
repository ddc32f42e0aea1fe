/*
 * Draws a texture through a filter's shaders over the whole viewport. The vertex shader takes
 * aPosition and aTextureCoord; the fragment shader samples the image from inputImageTexture.
 * Subclasses bind more vertex data in setVetextAttribs and more uniforms in setUniforms.
 */
package com.cydelor.mediabridgelib.gles.program;

import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.opengllib.program.SimpleGLProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FilterProgram {
    /** A quad over the whole viewport, as a triangle strip. */
    protected static final float[] VERTEXT_COOD = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture corners in the same order as VERTEXT_COOD, so image (0,0) lands on the viewport's
     * bottom-left corner (-1,-1) and the image is not flipped.
     */
    protected static final float[] TEXTURE_COOD = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Built on the first draw and set back to null by recycle, so the draw after a recycle builds
     * it again.
     */
    private SimpleGLProgram program;
    protected Texture imageTexture;

    public FilterProgram(Filter filter) {
        this(filter.getVertextShader(), filter.getFragmentShader());
    }

    protected FilterProgram(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void setImageTexture(Texture texture) {
        imageTexture = texture;
    }

    protected void setVetextAttribs() {
        setVetextAttribPointer("aPosition", VERTEXT_COOD);
        setVetextAttribPointer("aTextureCoord", TEXTURE_COOD);
    }

    protected void setVetextAttribPointer(String name, float[] values) {
        int location = program.getAttribLocation(name);
        // A shader that lacks the attribute, or whose compiler dropped it as unused, has no
        // location; skipping it lets a subclass's shader leave out either attribute and still
        // draw.
        if (location < 0) {
            return;
        }
        // Four bytes a float, in direct memory and native byte order as glVertexAttribPointer
        // reads it; a new buffer is made on each call.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        GLES20.glEnableVertexAttribArray(location);
        // Two components a vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    /** Binds a texture to a unit and a sampler uniform. */
    protected void bindTexture(String uniform, int unit, int textureName) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName);
        // The sampler gets the unit index, not the texture name: unit 1 makes it read whatever is
        // bound to GL_TEXTURE1.
        GLES20.glUniform1i(program.getUniformLocation(uniform), unit);
    }

    protected void setUniforms() {
    }

    protected int getUniformLocation(String name) {
        return program.getUniformLocation(name);
    }

    public void draw() {
        // Building here, not in the constructor, keeps every GL call on the thread that draws, so
        // the object can be made without a current context.
        if (program == null) {
            program = new SimpleGLProgram(vertexShader, fragmentShader);
            program.build();
        }
        program.use();
        if (imageTexture != null) {
            // The viewport follows the input image, so output pixels match input pixels one for
            // one; with no image the caller's viewport stays.
            GLES20.glViewport(0, 0, imageTexture.getWidth(), imageTexture.getHeight());
            bindTexture("inputImageTexture", 0, imageTexture.getTexName());
        }
        setVetextAttribs();
        // Uniforms come after the attributes and the input sampler on unit 0, so a subclass can
        // bind further textures on other units here.
        setUniforms();
        // Four strip vertices make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        program.unuse();
    }

    public void recycle() {
        if (program != null) {
            program.release();
            program = null;
        }
    }
}
