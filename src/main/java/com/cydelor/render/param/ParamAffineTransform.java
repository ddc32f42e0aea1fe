/*
 * Holds a 2D placement for a texture as translate, scale, flip, rotate and a normalized crop, and
 * turns it into an Android Matrix. Setters write into fixed arrays that reset() reallocates, and
 * getters hand back copies so callers cannot change state. getMatrix() rebuilds one shared Matrix
 * on each call, and getCropSize() runs the texture bounds through that matrix before applying the
 * crop fractions.
 */
package com.cydelor.render.param;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.Arrays;

public class ParamAffineTransform implements Serializable {

    /**
     * Two entries, x then y; reset() sets both to zero.
     */
    private float[] translate;
    private float[] scale;
    /**
     * Stored as 1 or -1 per axis so that it can be passed straight to Matrix.postScale.
     */
    private float[] flip;
    private float rotate;
    /**
     * Four entries: x, y, width, height. reset() sets them to the full extent 0,0,1,1.
     */
    private float[] crop;
    /**
     * Reused by getMatrix(), so every caller gets the same instance, and the next getMatrix() call
     * overwrites what an earlier caller holds.
     */
    private final Matrix matrix = new Matrix();

    public ParamAffineTransform() {
        reset();
    }

    public void reset() {
        translate = new float[]{0.0f, 0.0f};
        scale = new float[]{1.0f, 1.0f};
        flip = new float[]{1.0f, 1.0f};
        rotate = 0.0f;
        crop = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
        matrix.reset();
    }

    public void setTranslate(float x, float y) {
        translate[0] = x;
        translate[1] = y;
    }

    public void setScale(float x, float y) {
        // A zero scale would collapse the matrix, so it is replaced with 1. For example,
        // setScale(0, 2) stores 1, 2.
        scale[0] = (x == 0.0f) ? 1.0f : x;
        scale[1] = (y == 0.0f) ? 1.0f : y;
    }

    public void setFlip(boolean x, boolean y) {
        flip[0] = x ? -1.0f : 1.0f;
        flip[1] = y ? -1.0f : 1.0f;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setCrop(RectF rect) {
        // Converts a top-origin RectF into a bottom-origin y. For example, top 0.1 and bottom 0.4
        // give height 0.3, so y = 1 - 0.1 - 0.3 = 0.6.
        setCrop(rect.left, 1.0f - rect.top - rect.height(), rect.width(), rect.height());
    }

    public void setCrop(float x, float y, float w, float h) {
        crop[0] = x;
        crop[1] = y;
        crop[2] = w;
        crop[3] = h;
    }

    public float[] getTranslate() {
        return new float[]{translate[0], translate[1]};
    }

    public float[] getScale() {
        return new float[]{scale[0], scale[1]};
    }

    public float[] getFlip() {
        return new float[]{flip[0], flip[1]};
    }

    public float getRotate() {
        return rotate;
    }

    public float[] getCrop() {
        return new float[]{crop[0], crop[1], crop[2], crop[3]};
    }

    /**
     * Post-operations apply in call order, so a point is moved so that 0.5,0.5 is the origin, then
     * rotated, flipped, scaled and translated, then moved back. Rotation and scale therefore pivot
     * on 0.5,0.5 rather than on the origin.
     */
    public Matrix getMatrix() {
        matrix.reset();

        // center and rotate
        matrix.postTranslate(-0.5f, -0.5f);
        // Android Matrix takes degrees here.
        matrix.postRotate(rotate);

        // flip, scale and translate
        matrix.postScale(flip[0], flip[1]);
        matrix.postScale(scale[0], scale[1]);
        matrix.postTranslate(translate[0], translate[1]);

        // move back from center
        matrix.postTranslate(0.5f, 0.5f);

        return matrix;
    }

    /**
     * Maps the texture bounds through getMatrix() and takes the size of the resulting bounding
     * box, which translation does not change. For example, a 100x50 texture rotated by 90 gives a
     * 50x100 box, and a crop width of 0.5 gives 25x100.
     */
    public PointF getCropSize(PointF textureSize) {
        Matrix matrix = getMatrix();
        RectF rect = new RectF(0, 0, textureSize.x, textureSize.y);
        matrix.mapRect(rect);

        return new PointF(rect.width() * crop[2], rect.height() * crop[3]);
    }

    public Point getCropSize(Point textureSize) {
        Matrix matrix = getMatrix();
        RectF rect = new RectF(0, 0, textureSize.x, textureSize.y);
        matrix.mapRect(rect);

        // Truncates toward zero, so 24.9 becomes 24.
        return new Point((int) (rect.width() * crop[2]), (int) (rect.height() * crop[3]));
    }

    public ParamAffineTransform copy() {
        ParamAffineTransform dest = new ParamAffineTransform();
        dest.setTranslate(translate[0], translate[1]);
        dest.setRotate(rotate);
        dest.setScale(scale[0], scale[1]);
        // Flip is stored as plus or minus one, so it is turned back into booleans for setFlip().
        // Scale passes through setScale() unchanged because the stored value is never zero.
        dest.setFlip(flip[0] < 0, flip[1] < 0);
        dest.setCrop(crop[0], crop[1], crop[2], crop[3]);
        return dest;
    }

    @Override
    public String toString() {
        return "ParamAffineTransform{" +
                "translate=" + Arrays.toString(translate) +
                ", scale=" + Arrays.toString(scale) +
                ", flip=" + Arrays.toString(flip) +
                ", rotate=" + rotate +
                ", crop=" + Arrays.toString(crop) +
                '}';
    }
}
