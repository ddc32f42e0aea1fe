/*
 * Shared base for colour-adjust effects: all register with 4353, with the style offset added to
 * its code value.
 */
package com.melnetor.selfie.camera.effect;

import com.cydelor.render.param.ParamColorAdjust;
import com.cydelor.render.renderview.UFRenderView;

public abstract class ParamEffect extends BaseEffect<ParamColorAdjust> {
    protected final static String TAG = "e";
    public ParamEffect(UFRenderView renderView, int style) {
        super(renderView, 4353, style);
    }
}
