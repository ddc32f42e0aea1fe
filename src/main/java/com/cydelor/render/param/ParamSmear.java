/*
 * Holds a one-element action array and a three-element smear array. Callers get both arrays
 * directly and fill them in place.
 */
package com.cydelor.render.param;

import java.util.Arrays;

public class ParamSmear extends ParamBase {

    private final int[] action;
    private final float[] smear;


    public ParamSmear() {
        action = new int[1];
        // The three smear values start at zero, so a new object reports isSmearZero as true.
        smear = new float[]{0f, 0f, 0f};
    }

    public final int[] getAction() {
        // Returns the live array, not a copy; writes through it change this object.
        return action;
    }

    public final float[] getSmear() {
        return smear;
    }

    public boolean isSmearZero() {
        // Uses exact float comparison, so any tiny nonzero value counts as non-zero, while -0f
        // still compares equal to 0f.
        return smear[0] == 0f && smear[1] == 0f && smear[2] == 0f;
    }

    @Override
    public String toString() {
        return "ParamDeform{" +
                "action=" + Arrays.toString(action) +
                ", paramSmear=" + Arrays.toString(smear) +
                '}';
    }
}
