/*
 * Draws a regular 2D texture with the default fragment shader, applying the inherited vertex and
 * texture matrices. It follows the same setup as the other renderers: initProgram() first, then
 * setTexture() and draw(), with the program compiling on its first use.
 */
package com.cydelor.opengllib.render;

import android.opengl.GLES20;

import com.cydelor.opengllib.program.SimpleGLProgram;
import com.cydelor.opengllib.draw.VertexArray;

public class TextureRender extends BaseRender{

    public TextureRender(){
        this.geometry = new VertexArray();
    }


    /**
     * Init shader program
     */
    public void initProgram() {

        String vs =" attribute vec4 a_position;" +
                "attribute vec4 a_texcoord;" +
                "uniform mat4 uMatVex;"+
                "uniform mat4 uMatTex;"+
                "varying vec2 v_texcoord;" +
                "void main() {" +
                "   gl_Position = uMatVex*a_position;" +
                "   v_texcoord = (uMatTex*a_texcoord).xy;" +
                "}";

        program = new SimpleGLProgram(vs, ShaderSources.defaultFragmentShader);

        // Creating the program only stores the sources, so initialising the geometry after it is
        // equivalent to the other renderers' order.
        geometry.init();
    }

    public void draw() {

        // Skips the draw for a missing texture or for id 0, which GL reserves to mean no texture.
        if (texture == null || texture.getTextureId() == 0) {
            return;
        }

        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        program.setUniform1i(program.getUniformLocation("u_texture"), 0);
        program.setUniformMatrix4f(program.getUniformLocation("uMatVex"), 1, false, vertexMatrix);
        program.setUniformMatrix4f(program.getUniformLocation("uMatTex"), 1, false, texMatrix);

        geometry.setPositionAttribute(program.getAttribLocation("a_position"));
        geometry.setTexCoordAttribute(program.getAttribLocation("a_texcoord"));

        geometry.draw();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        program.unuse();
    }



}
