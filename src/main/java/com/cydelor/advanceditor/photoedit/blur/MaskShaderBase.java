/*
 * Holds the adjustable geometry of a focus mask (center, radius and angle inside a box twice the
 * given width and height) and produces Android gradients from it. The linear variant draws two
 * mirrored ramps and the radial variant draws one ring. Instances are created directly through the
 * subclass constructors. move applies damped deltas and clamps them, and the linear variant then
 * recomputes its direction vector; after that, getShaders or getOffsetShaders builds fresh Shader
 * objects from the current state. The base methods do nothing or return null.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.cydelor.common.utils.DisplayUtil;

/**
 * 蒙版Shader基类
 */
class MaskShaderBase {
    /**
     * The center is confined to the range 0..maxX and 0..maxY.
     */
    float maxX;
    float maxY;
    float centerX;
    float centerY;
    float degree;
    float radius;
    float maxRadius;
    float minRadius;

    void move(float dx, float dy, float dr, float dDegree) {
    }

    Shader[] getShaders() {
        return null;
    }

    /**
     * scaleValue and the offsets map mask coordinates onto another surface; the base class returns
     * null.
     */
    Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
        return null;
    }

    //线性
    static class LinearMaskShader extends MaskShaderBase {
        private int[] colors = new int[]{0x00000000, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.4f, 0.405f, 1.0f};

        /**
         * This is radius projected along degree, and it is kept in step by updateOffset.
         */
        float offsetX = 0;
        float offsetY = 0;

        LinearMaskShader(Context context, float width, float height) {
            maxX = 2 * width;
            maxY = 2 * height;

            centerX = width;
            centerY = height;

            minRadius = DisplayUtil.dpToPx(context, 40);
            // The upper radius limit is the larger bound passed through dpToPx; the lower limit is
            // 40 dp and the start value is 80 dp.
            maxRadius = DisplayUtil.dpToPx(context, Math.max(maxX, maxY));
            radius = DisplayUtil.dpToPx(context, 80);

            // At 90 degrees the gradient axis is vertical, so the clear band starts out
            // horizontal.
            degree = 90;

            updateOffset();
        }

        @Override
        void move(float dx, float dy, float dr, float dDegree) {
            centerX += dx * 0.6f;
            centerY += dy * 0.6f;
            radius += dr * 0.6f;
            degree += dDegree;

            // Clamp first, so the projected offset never exceeds maxRadius.
            clamp();

            updateOffset();
        }

        private void clamp() {
            centerX = Math.max(0, Math.min(centerX, maxX));
            centerY = Math.max(0, Math.min(centerY, maxY));

            radius = Math.max(minRadius, Math.min(radius, maxRadius));

            if (degree >= 360) {
                degree -= 360;
            }

            // Each bound is handled once per call, which keeps the angle inside (-360, 360) as
            // long as a single delta stays under 360 in magnitude.
            if (degree <= -360) {
                degree += 360;
            }
        }

        private void updateOffset() {
            // Example: radius 100 at 0 degrees gives (100, 0); at 180 degrees it gives about
            // (-100, 0).
            offsetX = radius * (float) Math.cos(degree * Math.PI / 180);
            offsetY = radius * (float) Math.sin(degree * Math.PI / 180);
        }

        @Override
        Shader[] getShaders() {
            // Mirrored pair: each ramp starts clear at the center and grows opaque toward one
            // side.
            LinearGradient shader1 = new LinearGradient(centerX, centerY
                    , centerX + offsetX, centerY + offsetY, colors, positions, Shader.TileMode.CLAMP);

            LinearGradient shader2 = new LinearGradient(centerX, centerY
                    , centerX - offsetX, centerY - offsetY, colors, positions, Shader.TileMode.CLAMP);

            return new Shader[]{shader1, shader2};
        }


        @Override
        Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
            float cX = centerX * scaleValue + offsetX;
            float cY = centerY * scaleValue + offsetY;
            // The direction vector is scaled with the image, so the band width keeps its
            // proportion on the scaled surface.
            float oX = this.offsetX * scaleValue;
            float oY = this.offsetY * scaleValue;
            // The offset variant uses two stops only: clear up to 33%, then a ramp to full opaque
            // white.
            int[] colors = new int[]{0x00000000, 0xFFFFFFFF};
            float[] positions = new float[]{0.33f, 1.0f};

            LinearGradient shader1 = new LinearGradient(cX, cY, cX + oX, cY + oY,
                    colors, positions, Shader.TileMode.CLAMP);
            LinearGradient shader2 = new LinearGradient(cX, cY, cX - oX, cY - oY,
                    colors, positions, Shader.TileMode.CLAMP);
            return new Shader[]{shader1, shader2};
        }
    }

    //径向
    static class RadialMaskShader extends MaskShaderBase {
        private int[] colors = new int[]{0x01FFFFFF, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.33f, 0.335f, 1.0f};

        RadialMaskShader(Context context, float width, float height) {
            maxX = 2 * width;
            maxY = 2 * height;
            centerX = width;
            centerY = height;

            // The ring starts at 90 dp and cannot shrink below 40 dp.
            radius = DisplayUtil.dpToPx(context, 90);
            minRadius = DisplayUtil.dpToPx(context, 40);
            maxRadius = DisplayUtil.dpToPx(context, (float) Math.sqrt(maxX * maxX + maxY * maxY));

            degree = 0;
        }

        @Override
        void move(float dx, float dy, float dr, float dDegree) {
            // Drag and pinch deltas are applied at 80% strength.
            centerX += dx * 0.8f;
            centerY += dy * 0.8f;
            radius += dr * 0.8f;

            clamp();
        }

        private void clamp() {
            centerX = Math.max(0, Math.min(centerX, maxX));
            centerY = Math.max(0, Math.min(centerY, maxY));

            radius = Math.max(minRadius, Math.min(radius, maxRadius));
        }

        @Override
        Shader[] getShaders() {
            // The colors and positions arrays are shared across calls; each call builds a new
            // gradient from them.
            return new Shader[]{new RadialGradient(centerX, centerY, radius, colors, positions
                    , Shader.TileMode.CLAMP)};
        }


        @Override
        Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
            int[] colors = new int[]{0x00000000, 0xFFFFFFFF};
            float[] positions = new float[]{0.33f, 1.0f};

            // Example: centerY 400, scale 2 and shift -50 give 750.
            float cX = centerX * scaleValue + offsetX;
            float cY = centerY * scaleValue + offsetY;
            float r = radius * scaleValue;
            return new Shader[]{
                    new RadialGradient(cX, cY, r, colors, positions, Shader.TileMode.CLAMP)

            };
        }
    }

}
