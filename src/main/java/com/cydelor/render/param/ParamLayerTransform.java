/*
 * Holds a layer resource path with an offset, a uniform scale that defaults to 1, and a rotation.
 */
package com.cydelor.render.param;

public class ParamLayerTransform extends ParamBase {

    public String resPath;
    public float offsetX;
    public float offsetY;
    public float scale = 1f;
    public float rotation;
}
