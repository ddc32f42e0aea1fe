package com.cydelor.mvengine.bean;

/**
 * What a static template element shows: a picture the user fills, or a media (video) slot.
 */
public enum StaticElementType {
    IMAGE,
    MEDIA
}
