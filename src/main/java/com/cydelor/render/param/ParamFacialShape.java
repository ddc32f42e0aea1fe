/*
 * Keeps nine integer face-shape levels in one array, read and written by index. toString labels
 * each index with a feature name. isEnabled always returns false.
 */
package com.cydelor.render.param;

public class ParamFacialShape extends ParamBase {

    private final int[] levels;


    public ParamFacialShape() {
        // All nine levels start at 0.
        levels = new int[9];
    }

    public void setLevel(int index, int value) {
        // An index outside 0 to 8 throws ArrayIndexOutOfBoundsException, and the same applies to
        // getLevel.
        levels[index] = value;
    }

    public int getLevel(int index) {
        return levels[index];
    }

    public int[] getLevels() {
        // Returns the backing array itself, so a caller that writes into it changes this object's
        // levels directly.
        return levels;
    }

    @Override
    public String toString() {
        // The label order here is the index map: 0 face short, 1 face small, 2 eye enlarge,
        // through 8 smile.
        return "ParamFacialShape{" +
                "faceShortLevel=" + levels[0] +
                ", faceSmallLevel=" + levels[1] +
                ", eyeEnlargeLevel=" + levels[2] +
                ", eyeSlantLevel=" + levels[3] +
                ", noseNarrowLevel=" + levels[4] +
                ", noseLongLevel=" + levels[5] +
                ", foreHeadLevel=" + levels[6] +
                ", mouthSizeLevel=" + levels[7] +
                ", smileLevel=" + levels[8] +
                '}';
    }

    public boolean isEnabled() {
        return false;
    }
}
