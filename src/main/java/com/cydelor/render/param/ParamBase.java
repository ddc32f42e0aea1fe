/*
 * Base of every sub-parameter, carrying an encryption flag and a resource-updated flag that
 * reset() sets back to true.
 */
package com.cydelor.render.param;

/**
 * 子参数基类
 *
 */
public abstract class ParamBase {
    public boolean encrypted = false;
    public boolean resUpdated = true;

    public void reset() {
        resUpdated = true;
    }

    /**
     * Wraps the flag as one int, 1 or 0, in a new array on each call.
     */
    public final int[] getEncryptFlag() {
        return new int[]{(encrypted) ? 1 : 0};
    }
}
