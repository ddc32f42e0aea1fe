/*
 * Sets the name of an engine effect registered with 8225 and raises resUpdated only when the name
 * changes. clear sets an empty name and always raises it.
 */
package com.melnetor.selfie.camera.effect;

import android.text.TextUtils;

import com.cydelor.render.param.ParamNamed;
import com.cydelor.render.renderview.UFRenderView;

public class MaterialAdjuster extends BaseEffect<ParamNamed> {
    private static final String TAG = "f";

    public MaterialAdjuster(UFRenderView renderView) {
        super(renderView, 8225);
    }

    public void setPath(String path) {
        param.resUpdated = !TextUtils.equals(path, param.name);
        param.name = path;
        param.encrypted = true;
        commitParam();
    }

    public void clear() {
        param.name = "";
        param.resUpdated = true;
        commitParam();
    }
}
