/*
 * Carries GPU skin whitening and smoothing strengths plus a switch between whole-image and
 * face-only whitening.
 */
package com.lanrovo.renderlite.param;

/**
 * GPU美肌
 *
 */
public class ParamBeautyGpu extends ParamBase {

    /**
     * 美白有效强度
     */
    public float whiteStrength;
    /**
     * 美颜有效强度
     */
    public float beautyStrength;
    /**
     * 美白的整图效果还是脸部增强
     */
    public boolean wholeImageWhiten = true;

    @Override
    public boolean isDefault() {
        // Default only when both strengths are zero or below, e.g. whiteStrength 0 and
        // beautyStrength 0.3 is not default; negative values count like zero.
        return whiteStrength <= 0 && beautyStrength <= 0;
    }

    @Override
    public String toString() {
        return "ParamBeautyGPU{" +
                "whiteStrength=" + whiteStrength +
                ", beautyStrength=" + beautyStrength +
                ", isWholeImageWhiten=" + wholeImageWhiten +
                '}';
    }
}
