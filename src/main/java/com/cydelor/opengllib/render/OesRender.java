/*
 * Draws an external OES texture through the vertex and texture matrices inherited from BaseRender.
 * initProgram() sets up the geometry and creates the program, which compiles lazily on the first
 * draw(). draw() does nothing while the texture is null or has id 0.
 */
package com.cydelor.opengllib.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.cydelor.opengllib.program.SimpleGLProgram;
import com.cydelor.opengllib.draw.VertexArray;

public class OesRender extends BaseRender {

    public OesRender() {
        this.geometry = new VertexArray();
    }

    public void initProgram() {
        geometry.init();

        String vs =" attribute vec4 a_position;" +
                "attribute vec4 a_texcoord;" +
                "uniform mat4 uMatVex;"+
                "uniform mat4 uMatTex;"+
                "varying vec2 v_texcoord;" +
                "void main() {" +
                "   gl_Position = uMatVex*a_position;" +
                "   v_texcoord = (uMatTex*a_texcoord).xy;" +
                "}";

        String fs;
        // Sampling a samplerExternalOES requires the GL_OES_EGL_image_external extension, and the
        // directive must come before other statements.
        fs = "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;"+
                    "varying vec2 v_texcoord;"+
                    "uniform samplerExternalOES u_texture;"+
                   "void main() {"+
                    "  gl_FragColor = texture2D(u_texture, v_texcoord);"+
                    "}";


        program = new SimpleGLProgram(vs, fs);
    }

    public void draw() {
        if (texture == null || texture.getTextureId() == 0) {
            return;
        }

        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // External textures bind to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D, so the
        // unbind below must use the same target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.getTextureId());
        program.setUniform1i(program.getUniformLocation("u_texture"), 0);
        program.setUniformMatrix4f(program.getUniformLocation("uMatVex"), 1, false, vertexMatrix);
        program.setUniformMatrix4f(program.getUniformLocation("uMatTex"), 1, false, texMatrix);

        // Attribute locations are looked up on every draw and handed to the geometry before it
        // draws.
        geometry.setPositionAttribute(program.getAttribLocation("a_position"));
        geometry.setTexCoordAttribute(program.getAttribLocation("a_texcoord"));

        geometry.draw();

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        program.unuse();
    }


}
