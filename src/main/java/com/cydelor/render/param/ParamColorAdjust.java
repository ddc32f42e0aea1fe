/*
 * Stores a colour-adjust type and an integer slider progress, and turns them into a float through
 * SliderConverter. isEnabled always returns false.
 */
package com.cydelor.render.param;

import com.cydelor.render.util.SliderConverter;

public class ParamColorAdjust extends ParamBase {

    public int adjustType;
    public int adjustProgress;


    public ParamColorAdjust() {
        // The type stays at -1 and the progress at 0 until a caller sets them.
        adjustType = -1;
        adjustProgress = 0;
    }

    public float getValue() {
        // The result depends entirely on how SliderConverter maps this type and progress pair;
        // nothing is cached here.
        return SliderConverter.convertSlider(adjustType, adjustProgress);
    }

    @Override
    public String toString() {
        return "ParamColorAdjust{" +
                "adjustType=" + adjustType +
                ", adjustProgress=" + adjustProgress +
                '}';
    }

    public boolean isEnabled() {
        return false;
    }
}
