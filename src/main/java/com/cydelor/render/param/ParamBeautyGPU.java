/*
 * Holds three beauty values in a fixed array, indexed as the whitening strength, the beauty
 * strength and a whole-image whiten flag.
 */
package com.cydelor.render.param;

/*
 * 美颜
 *
 */
public class ParamBeautyGPU extends ParamBase {

    private final float[] values = new float[]{0f, 0f, 0f};

    /**
     * The index must be 0, 1 or 2, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public void setValue(int index, float value) {
        values[index] = value;
    }

    public float getValue(int index) {
        return values[index];
    }

    public void setWholeImageWhiten(boolean isWholeImageWhiten) {
        // The mapping is inverted: true stores 0 and false stores 1.
        values[2] = isWholeImageWhiten ? 0 : 1;
    }

    public float[] getValues() {
        // Returns the live array, so writes through it change this object.
        return values;
    }

    public boolean isEmpty() {
        // Index 2 is not checked, so a non-default whiten flag alone still counts as empty.
        return values[0] <= 0f && values[1] <= 0f;
    }

    @Override
    public String toString() {
        return "ParamBeautyGPU{" +
                "whiteStrength=" + values[0] +
                ", beautyStrength=" + values[1] +
                ", isWholeImageWhiten=" + values[2] +
                '}';
    }

}
