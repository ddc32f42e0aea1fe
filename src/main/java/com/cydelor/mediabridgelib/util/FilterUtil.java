/*
 * Filters that other GL programs build on.
 */
package com.cydelor.mediabridgelib.util;

import com.cydelor.mediabridgelib.bean.Filter;

public class FilterUtil {
    private static final String VERTEX = "attribute vec4 aPosition;"
            + "attribute vec2 aTextureCoord;"
            + "varying vec2 vTextureCoord;"
            + "void main() { gl_Position = aPosition; vTextureCoord = aTextureCoord; }";
    private static final String FRAGMENT = "precision mediump float;"
            + "varying vec2 vTextureCoord;"
            + "uniform sampler2D inputImageTexture;"
            + "void main() { gl_FragColor = texture2D(inputImageTexture, vTextureCoord); }";

    /** The filter that leaves the image as it is. */
    public static Filter getEmptyFilter() {
        return new Filter(null, VERTEX, FRAGMENT);
    }
}
