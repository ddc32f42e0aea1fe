/*
 * Keeps one adjustable blur mask per blur type and turns its current geometry into Android
 * gradients: type 1 is a radial ring and type 2 is a pair of mirrored linear ramps. createShader
 * is the entry point. It reuses the cached instance for that type, or builds and caches a new
 * subclass instance when the stored bounds no longer match the requested size. Callers feed
 * gesture deltas to move, which damps and clamps them, and then ask getShaders for view-space
 * gradients or getOffsetShaders for a scaled, translated copy with a harder two-stop ramp.
 */
package com.cydelor.advanceditor.photoedit.blur;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.SparseArray;

import com.cydelor.advanceditor.editbase.util.LogUtil;
import com.cydelor.common.utils.DisplayUtil;

/**
 * 蒙版Shader基类
 */
class BlurShader {
    /**
     * One shader per blur type for the whole process; a later call with a different width or
     * height builds a new instance that replaces the cached one.
     */
    private static SparseArray<BlurShader> shaderCache = new SparseArray<>();

    /**
     * maxX and maxY are twice the width and height passed in, and they bound where the center may
     * go.
     */
    float maxX;
    float maxY;
    float centerX;
    float centerY;
    /**
     * The angle is in degrees; only the linear subclass changes or reads it.
     */
    float degree;
    float radius;
    /**
     * radius is kept between minRadius and maxRadius by each subclass's clamp.
     */
    float maxRadius;
    float minRadius;

    static BlurShader createShader(Context context, float width, float height, int blurType) {
        BlurShader shader = shaderCache.get(blurType);

        // The cached shader counts as stale when its bounds differ from the new size. For example,
        // one built with width 500 has maxX 1000, so a call with width 600 expects 1200 and gets a
        // new instance.
        if (shader != null && (shader.maxX != 2 * width || shader.maxY != 2 * height)) {
            shader = null;
        }

        if (shader == null) {
            // Types other than 1 or 2 leave shader null, so nothing is cached and null is
            // returned.
            if (blurType == 1) {
                shader = new RadialBlurShader(context, width, height);
            }

            if (blurType == 2) {
                shader = new LinearBlurShader(context, width, height);
            }

            if (shader != null) {
                shaderCache.put(blurType, shader);
            }
        }

        return shader;
    }

    /**
     * The base class ignores gestures; the subclasses override this.
     */
    void move(float dx, float dy, float dr, float dDegree) {
    }

    Shader[] getShaders() {
        return null;
    }

    Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
        return null;
    }

    //类型2：线性
    static class LinearBlurShader extends BlurShader {
        /**
         * The ramp is transparent up to 40% of the gradient length, steps to alpha 0x22 at 40.5%,
         * then rises to 0xEE at the end.
         */
        private int[] colors = new int[]{0x00000000, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.4f, 0.405f, 1.0f};
        
        /**
         * This is the vector from the center to the gradient end, derived from radius and degree;
         * updateOffset must run after either changes.
         */
        float offsetX = 0;
        float offsetY = 0;

        LinearBlurShader(Context context, float width, float height) {
            maxX = 2 * width;
            maxY = 2 * height;

            centerX = width;
            centerY = height;

            minRadius = DisplayUtil.dpToPx(context, 40);
            maxRadius = DisplayUtil.dpToPx(context, Math.max(maxX, maxY));
            radius = DisplayUtil.dpToPx(context, 80);

            degree = 90;

            // Computed here so getShaders works before any move; with degree 90 and radius 100 the
            // offset is about (0, 100), a vertical axis.
            updateOffset();
        }

        @Override
        void move(float dx, float dy, float dr, float dDegree) {
            // Drag deltas are damped to 60% before being applied.
            centerX += dx * 0.6f;
            centerY += dy * 0.6f;
            radius += dr * 0.6f;
            degree += dDegree;

            // Clamping comes before updateOffset so the offset uses the bounded radius.
            clamp();

            updateOffset();
        }

        private void clamp() {
            centerX = Math.max(0, Math.min(centerX, maxX));
            centerY = Math.max(0, Math.min(centerY, maxY));

            radius = Math.max(minRadius, Math.min(radius, maxRadius));

            // Only one 360 is removed per call: 370 becomes 10, but 730 stays at 370.
            if (degree >= 360) {
                degree -= 360;
            }

            if (degree <= -360) {
                degree += 360;
            }
            LogUtil.logError("MaskShader", "mDegree " + degree);
        }

        private void updateOffset() {
            offsetX = radius * (float) Math.cos(degree * Math.PI / 180);
            offsetY = radius * (float) Math.sin(degree * Math.PI / 180);
        }

        @Override
        Shader[] getShaders() {
            // The two gradients run from the center in opposite directions. The clear band
            // therefore reaches 0.4 × radius on each side of the center line, and CLAMP fills
            // beyond each end with the last color.
            LinearGradient shader1 = new LinearGradient(centerX, centerY
                    , centerX + offsetX, centerY + offsetY, colors, positions, Shader.TileMode.CLAMP);

            LinearGradient shader2 = new LinearGradient(centerX, centerY
                    , centerX - offsetX, centerY - offsetY, colors, positions, Shader.TileMode.CLAMP);

            return new Shader[]{shader1, shader2};
        }


        @Override
        Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
            // The center is scaled and then shifted. The parameters shadow the fields, so the
            // direction vector comes from this.offsetX and this.offsetY. Example: centerX 500,
            // scale 0.5 and shift 20 give 270.
            float cX = centerX * scaleValue + offsetX;
            float cY = centerY * scaleValue + offsetY;
            float oX = this.offsetX * scaleValue;
            float oY = this.offsetY * scaleValue;
            int[] colors = new int[]{0x00000000, 0xFFFFFFFF};
            float[] positions = new float[]{0.33f, 1.0f};

            LinearGradient shader1 = new LinearGradient(cX, cY, cX + oX, cY + oY,
                    colors, positions, Shader.TileMode.CLAMP);
            LinearGradient shader2 = new LinearGradient(cX, cY, cX - oX, cY - oY,
                    colors, positions, Shader.TileMode.CLAMP);
            return new Shader[]{shader1, shader2};
        }
    }

    //类型1：径向
    static class RadialBlurShader extends BlurShader {
        /**
         * The ring is almost clear up to 33% of the radius, steps to 0x22 at 33.5%, and ramps to
         * 0xEE at the edge.
         */
        private int[] colors = new int[]{0x01FFFFFF, 0x22FFFFFF, 0xEEFFFFFF};
        private float[] positions = new float[]{0.33f, 0.335f, 1.0f};

        RadialBlurShader(Context context, float width, float height) {
            maxX = 2 * width;
            maxY = 2 * height;
            centerX = width;
            centerY = height;

            radius = DisplayUtil.dpToPx(context, 90);
            minRadius = DisplayUtil.dpToPx(context, 40);
            // The upper limit comes from the diagonal of the 2w × 2h box, passed through dpToPx.
            maxRadius = DisplayUtil.dpToPx(context, (float) Math.sqrt(maxX * maxX + maxY * maxY));

            degree = 0;
        }

        @Override
        void move(float dx, float dy, float dr, float dDegree) {
            // Deltas are damped to 80%, and dDegree is ignored because a ring has no direction.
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
            // A single ring; outside the radius, CLAMP paints the last color.
            return new Shader[]{new RadialGradient(centerX, centerY, radius, colors, positions
                    , Shader.TileMode.CLAMP)};
        }


        @Override
        Shader[] getOffsetShaders(float scaleValue, float offsetX, float offsetY) {
            int[] colors = new int[]{0x00000000, 0xFFFFFFFF};
            float[] positions = new float[]{0.33f, 1.0f};

            float cX = centerX * scaleValue + offsetX;
            float cY = centerY * scaleValue + offsetY;
            // Only the radius is scaled; unlike the center, it is not shifted.
            float r = radius * scaleValue;
            return new Shader[]{
                    new RadialGradient(cX, cY, r, colors, positions, Shader.TileMode.CLAMP)

            };
        }
    }

}
