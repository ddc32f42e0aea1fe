/*
 * Draws an NV21-style frame held in two textures, luma in sTexY and interleaved chroma in sTexVU,
 * and converts it to RGB with a 12-float colour space matrix. initProgram() must run first to set
 * up the geometry and create the program, which compiles on the first draw(). Both textures must
 * be set before draw(), because a null one throws NullPointerException.
 */
package com.cydelor.opengllib.render;

import android.opengl.GLES20;

import com.cydelor.colorspacelib.ColorSpaceMatrix;
import com.cydelor.common.utils.Logger;
import com.cydelor.opengllib.program.SimpleGLProgram;
import com.cydelor.opengllib.draw.VertexArray;
import com.cydelor.opengllib.texture.GlTexture;

public class Nv21Render extends BaseRender {

    protected GlTexture yTexture;
    protected GlTexture uvTexture;

    protected float[] colorSpace = ColorSpaceMatrix.YCrCbToRgbMatrix.BT601_LIMITED;

    public Nv21Render() {
        this.geometry = new VertexArray();
    }


    /**
     * Init shader program
     */
    public void initProgram() {
        geometry.init();

        // uColorSpace is read as three rows of four. Entries 0-2, 4-6 and 8-10 weight Y, U and V
        // for R, G and B, and entries 3, 7 and 11 are the offsets taken from Y, U and V. V comes
        // from the red channel of the chroma texture and U from its alpha. With Y equal to c[3]
        // and U and V equal to their offsets, all three colour channels come out 0.
        String fs = "precision mediump float;"+
                "varying mediump vec2 v_texcoord;"+
                "uniform sampler2D sTexY;"+
                "uniform sampler2D sTexVU;"+
                "uniform float uColorSpace[12];"+
                "void main(){"+
                "mediump vec4 vecY = texture2D(sTexY, v_texcoord);"+
                "mediump vec4 vecVU = texture2D(sTexVU, v_texcoord);"+
                "mediump float Y = vecY[0];"+
                "mediump float V = vecVU[0];"+
                "mediump float U = vecVU[3];"+
                "gl_FragColor[0] = uColorSpace[0] * (Y - uColorSpace[3]) + uColorSpace[1] * (U - uColorSpace[7]) + uColorSpace[2] * (V - uColorSpace[11]);"+ //R
                "gl_FragColor[1] = uColorSpace[4] * (Y - uColorSpace[3]) + uColorSpace[5] * (U - uColorSpace[7]) + uColorSpace[6] * (V - uColorSpace[11]);"+ //G
                "gl_FragColor[2] = uColorSpace[8] * (Y - uColorSpace[3]) + uColorSpace[9] * (U - uColorSpace[7]) + uColorSpace[10] * (V - uColorSpace[11]);"+ //B
                "gl_FragColor[3] = 1.0;"+ //A
                "}" ; // 转换YUV到RGBA

        String vs =" attribute vec4 a_position;" +
                "attribute vec4 a_texcoord;" +
                "uniform mat4 uMatVex;"+
                "uniform mat4 uMatTex;"+
                "varying vec2 v_texcoord;" +
                "void main() {" +
                "   gl_Position = uMatVex*a_position;" +
                "   v_texcoord = (uMatTex*a_texcoord).xy;" +
                "}";

        program = new SimpleGLProgram(vs, fs);
    }

    /**
     * 绘制nv21纹理到fbo或者屏幕
     */
    public void draw() {

        if (yTexture.getTextureId() == 0 || uvTexture.getTextureId() == 0) {
            Logger.d("GLNV21Render","texture id is 0");
            return;
        }

        program.use();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture.getTextureId());
        // Luma goes on texture unit 0 and chroma on unit 1, matching the sampler uniforms set
        // after each bind.
        program.setUniform1i(program.getUniformLocation("sTexY"), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uvTexture.getTextureId());
        program.setUniform1i(program.getUniformLocation("sTexVU"), 1);


        // The count is the array's length; the shader reads 12 entries.
        program.setUniform1fv(program.getUniformLocation("uColorSpace"),colorSpace.length,colorSpace,0);

        program.setUniformMatrix4f(program.getUniformLocation("uMatVex"), 1, false, vertexMatrix);
        program.setUniformMatrix4f(program.getUniformLocation("uMatTex"), 1, false, texMatrix);

        geometry.setPositionAttribute(program.getAttribLocation("a_position"));
        geometry.setTexCoordAttribute(program.getAttribLocation("a_texcoord"));

        geometry.draw();

        // The active unit is still GL_TEXTURE1 here, so only that unit's binding is cleared.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        program.unuse();
    }

    public void setYTexture(GlTexture yTexture) {
        this.yTexture = yTexture;
    }

    public void setUvTexture(GlTexture uvTexture) {
        this.uvTexture = uvTexture;
    }

    /**
     *
     * @param space 色彩空间, 详情查看 ColorSpaceMatrix
     */
    public void setColorSpace(float[] space){
        this.colorSpace = space;
    }
}
