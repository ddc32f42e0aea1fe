package com.cydelor.slideplayersdk.param;

/**
 * Key-value settings for a layer (type 7); the display applies it like any other param.
 */
public class SPKVParam extends SPResParam {
    public SPKVParam() {
        resType = 7;
    }
}
