package com.cydelor.mvengine.bean;

/**
 * The kind of media an element's layer holds; NONE until the user picks one. The ordinal is what
 * StaticElement writes to a Parcel.
 */
public enum MediaLayerType {
    NONE
}
