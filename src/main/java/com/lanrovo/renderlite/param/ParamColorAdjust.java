/*
 * Stores a color adjustment as a type code and slider progress; getAdjustedValue turns them into
 * the effect value.
 */
package com.lanrovo.renderlite.param;

import com.cydelor.render.util.SliderConverter;

/**
 * 调节
 *
 */
public class ParamColorAdjust extends ParamBase {
    public int adjustType = -1;
    public int adjustProgress = 0;

    public float getAdjustedValue() {
        // Converted on every call through SliderConverter, so changes to adjustType or
        // adjustProgress show up immediately.
        return SliderConverter.convertSlider(adjustType, adjustProgress);
    }

    @Override
    public String toString() {
        return "ParamColorAdjust{" +
                "adjustType=" + adjustType +
                ", adjustProgress=" + adjustProgress +
                '}';
    }

    @Override
    public boolean isDefault() {
        return false;
    }
}
