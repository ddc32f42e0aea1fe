/*
 * Immutable value holding a view's starting X and Y translation and its scale, with equality,
 * hashing and text output over all three floats.
 */
package com.calnonex.component.staticedit.view;

public final class OriginInfo {
    /**
     * All three fields are final and set once in the constructor, so an instance never changes
     * after it is built.
     */
    private final float originViewTranslateX;
    private final float originViewTranslateY;
    private final float originViewScale;

    public OriginInfo(float originViewTranslateX, float originViewTranslateY, float originViewScale) {
        this.originViewTranslateX = originViewTranslateX;
        this.originViewTranslateY = originViewTranslateY;
        this.originViewScale = originViewScale;
    }

    public final float getOriginViewTranslateX() {
        return this.originViewTranslateX;
    }

    public final float getOriginViewTranslateY() {
        return this.originViewTranslateY;
    }

    public final float getOriginViewScale() {
        return this.originViewScale;
    }

    /**
     * Returns true at once for the same reference. Otherwise it compares each float with
     * Float.compare, so NaN equals NaN and 0.0f is not equal to -0.0f; this agrees with the
     * bit-based hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof OriginInfo) {
                OriginInfo info = (OriginInfo)other;
                if (Float.compare(this.originViewTranslateX, info.originViewTranslateX) == 0 && Float.compare(this.originViewTranslateY, info.originViewTranslateY) == 0 && Float.compare(this.originViewScale, info.originViewScale) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Folds the bits of each float together with the usual 31 multiplier, so two instances
        // that are equal always have the same hash.
        int result = Float.floatToIntBits(this.originViewTranslateX);
        result = result * 31 + Float.floatToIntBits(this.originViewTranslateY);
        result = result * 31 + Float.floatToIntBits(this.originViewScale);
        return result;
    }

    @Override
    public String toString() {
        return "OriginInfo(originViewTranslateX=" + this.originViewTranslateX + ", originViewTranslateY=" + this.originViewTranslateY + ", originViewScale=" + this.originViewScale + ")";
    }
}
