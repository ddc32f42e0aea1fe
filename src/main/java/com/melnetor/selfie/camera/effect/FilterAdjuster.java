/*
 * Points the engine's filter effect at a filter path and sets its strength. getFilter returns the
 * last filter set without isTemporary.
 */
package com.melnetor.selfie.camera.effect;

import android.text.TextUtils;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.renderview.UFRenderView;

public class FilterAdjuster extends BaseEffect<FilterParam> {
    private static final String TAG = "h";

    private Filter filter;

    public FilterAdjuster(UFRenderView renderView) {
        super(renderView, 4096);
        param.encrypted = true;
    }

    /**
     * filter must not be null. resUpdated is raised only when the path changes, so choosing the
     * same filter again only updates the strength. A temporary filter reaches the engine but
     * leaves getFilter unchanged.
     */
    public void setFilter(Filter filter, float intensity, boolean isTemporary) {
        Log.d(TAG, String.format("setFilter filter path: %s, strength: %f", filter.mRoot, intensity));

        if(!isTemporary) {
            this.filter = filter;
        }
        param.resUpdated =  TextUtils.isEmpty(param.path) || !param.path.equals(filter.getPath());
        param.encrypted = true;
        param.path = filter.getPath();
        param.strength = intensity;
        commitParam();
    }

    public void setStrength(float value) {
        Log.d(TAG, "setFilterStrength: " + value);
        // Ignored until a path has been set.
        if(!TextUtils.isEmpty(param.path)) {
            param.resUpdated = false;
            param.strength = value;
            commitParam();
        }
    }

    public void reset() {
        // Only the path changes; strength and the stored filter are kept.
        param.path = "filters/origin/origin";
        param.resUpdated = true;
        commitParam();
    }

    public Filter getFilter() {
        return filter;
    }

    public float getStrength() {
        return param.strength;
    }
}
