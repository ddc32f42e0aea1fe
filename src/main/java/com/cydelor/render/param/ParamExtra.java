package com.cydelor.render.param;

/**
 * One display setting for the engine, by name.
 */
public class ParamExtra {
    public String key;
    public int[] value;

    public int[] getValue() {
        return value;
    }
}
