/*
 * Draws an image with a watermark bitmap laid over it. The watermark matrix maps the frame's
 * texture coordinates (0 to 1) to the watermark's, so the bitmap shows where the matrix places it.
 */
package com.cydelor.mediabridgelib.gles.program;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.cydelor.mediabridgelib.gles.Texture;

public class WaterMarkProgram extends FilterProgram {
    private static final String VERTEX = "attribute vec4 aPosition;"
            + "attribute vec2 aTextureCoord;"
            + "varying vec2 vTextureCoord;"
            + "void main() { gl_Position = aPosition; vTextureCoord = aTextureCoord; }";
    /**
     * Projects each fragment's coordinate through watermarkMatrix and divides by z; outside 0 to 1
     * the mark is transparent, and mix weights the opaque mark colour by its alpha, so alpha 0.25
     * gives 75% image and 25% mark.
     */
    private static final String FRAGMENT = "precision mediump float;"
            + "varying vec2 vTextureCoord;"
            + "uniform sampler2D inputImageTexture;"
            + "uniform sampler2D watermarkTexture;"
            + "uniform mat3 watermarkMatrix;"
            + "void main() {"
            + "  vec4 image = texture2D(inputImageTexture, vTextureCoord);"
            + "  vec3 p = watermarkMatrix * vec3(vTextureCoord, 1.0);"
            + "  vec2 w = p.xy / p.z;"
            + "  vec4 mark = (w.x >= 0.0 && w.x <= 1.0 && w.y >= 0.0 && w.y <= 1.0)"
            + "      ? texture2D(watermarkTexture, w) : vec4(0.0);"
            + "  gl_FragColor = mix(image, vec4(mark.rgb, 1.0), mark.a);"
            + "}";

    private Bitmap watermark;
    private Texture watermarkTexture;
    /**
     * Set by setWarterMark on any thread and read in setUniforms on the drawing thread, where the
     * old texture is deleted.
     */
    private volatile boolean watermarkChanged;
    private final float[] matrix = new float[9];

    public WaterMarkProgram() {
        super(VERTEX, FRAGMENT);
        // Starts as the identity, so the mark spans the whole frame until setWaterMarkMatrix is
        // called.
        new Matrix().getValues(matrix);
    }

    public void setWarterMark(Bitmap bitmap) {
        watermark = bitmap;
        watermarkChanged = true;
    }

    public void setWaterMarkMatrix(Matrix frameToWatermark) {
        // Only the nine values are copied; later changes to the caller's Matrix don't reach the
        // next draws.
        frameToWatermark.getValues(matrix);
    }

    @Override
    protected void setUniforms() {
        if (watermarkChanged) {
            watermarkChanged = false;
            if (watermarkTexture != null) {
                watermarkTexture.recycle();
                watermarkTexture = null;
            }
        }
        // The texture is made during the draw because GL calls need the context; a new bitmap is
        // uploaded on the first draw after setWarterMark.
        if (watermark != null && watermarkTexture == null) {
            watermarkTexture = new Texture();
            watermarkTexture.load(watermark);
        }
        if (watermarkTexture != null) {
            bindTexture("watermarkTexture", 1, watermarkTexture.getTexName());
        }
        // Matrix values are row-major; GL ES takes column-major ones.
        float[] m = matrix;
        // A translation by (0.1, 0.2) sits in m[2] and m[5]; here they become columns[6] and
        // columns[7], the third column, which GL reads as the translation.
        float[] columns = {m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]};
        GLES20.glUniformMatrix3fv(getUniformLocation("watermarkMatrix"), 1, false, columns, 0);
    }

    @Override
    public void recycle() {
        // Frees the shader program, then the watermark texture; the bitmap itself stays with the
        // caller.
        super.recycle();
        if (watermarkTexture != null) {
            watermarkTexture.recycle();
            watermarkTexture = null;
        }
    }
}
