/*
 * Holds a rotation snapped to a multiple of 90 between 0 and 270, and a flip sign of 1 or -1 per
 * axis.
 */
package com.cydelor.render.param;

/**
 * 旋转和翻转
 *
 */
public class ParamRotation extends ParamBase {

    private final int[] flipFlags = new int[]{1, 1};

    private int rotation = 0;

    public void setRotation(int rotation) {
        // Integer division truncates toward zero first. For example, 275 gives 270, 450 gives 90,
        // 89 gives 0 and -100 gives -90.
        this.rotation = (rotation / 90) * 90 % 360;
        // Brings negatives into range, for example -90 becomes 270.
        this.rotation = (this.rotation + 360) % 360;
    }

    public void setFlip(boolean x, boolean y) {
        flipFlags[0] = x ? -1 : 1;
        flipFlags[1] = y ? -1 : 1;
    }

    public int[] getFlip() {
        // Returns a copy, so callers cannot change the flags.
        return new int[]{flipFlags[0], flipFlags[1]};
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlipped() {
        return false;
    }

    @Override
    public void reset() {
        rotation = 0;
        flipFlags[0] = 1;
        flipFlags[1] = 1;
    }
}
