/*
 * Drives two engine effects from one set of numbered features. One is a facial-shape effect
 * registered with 8241, with levels 0 to 8, handled through the base class. The other is a GPU
 * beauty effect registered with 8208, with values 0 and 1, kept in filterId and filterParam.
 * setValue and the apply methods turn normalised values in 0..1 into levels by scaling by 100. For
 * features 6 to 9 they also subtract 50, so 0.5 maps to level 0. getValue reverses this mapping,
 * and matchesPreset uses it to compare against defaults.
 */
package com.melnetor.selfie.camera.effect;

import android.util.Log;

import com.cydelor.render.param.ParamBeautyGPU;
import com.cydelor.render.param.ParamFacialShape;
import com.cydelor.render.renderview.UFRenderView;
import com.melnetor.selfie.widget.beautyAdjustView.BeautyValueUtils;

public class BeautyAdjuster extends BaseEffect<ParamFacialShape> {
    private static final String TAG = "b";

    final private int filterId;
    final private ParamBeautyGPU filterParam;

    public BeautyAdjuster(UFRenderView renderView) {
        super(renderView, 8241);
        // The second engine effect. Its id is kept apart from id, and applyEnabled and
        // commitEngine(filterId) handle it separately.
        filterId = resolveId(8208);
        filterParam = (ParamBeautyGPU)renderView.getEngine().getEffect(filterId);
    }

    public void setFilterParam(ParamBeautyGPU p) {
        filterParam.setValue(0, p.getValue(0));
        filterParam.setValue(1, p.getValue(1));
        commitEngine(filterId);
    }

    /**
     * Copies all nine shape levels from another parameter object and commits once; filter values
     * are not touched.
     */
    public void setBeautyParam(ParamFacialShape p) {
        param.setLevel(2, p.getLevel(2));
        param.setLevel(3, p.getLevel(3));
        param.setLevel(0, p.getLevel(0));
        param.setLevel(1, p.getLevel(1));
        param.setLevel(6, p.getLevel(6));
        param.setLevel(7, p.getLevel(7));
        param.setLevel(4, p.getLevel(4));
        param.setLevel(5, p.getLevel(5));
        param.setLevel(8, p.getLevel(8));
        commitParam();
    }

    /**
     * Filter values are set to a tiny positive number rather than 0, and whole-image whitening is
     * turned off. resUpdated is raised on both params before each commit. Because of truncation,
     * getValue then returns 0 for features 0 and 1.
     */
    public void reset() {
        filterParam.resUpdated = true;
        filterParam.setValue(0, 0.000001f);
        filterParam.setValue(1, 0.000001f);
        filterParam.setWholeImageWhiten(false);
        commitEngine(filterId);

        param.resUpdated = true;
        for(int i = 0 ; i < 9 ; i++) {
            param.setLevel(i, 0);
        }
        commitParam();
    }

    public ParamBeautyGPU getFilterParam() {
        return filterParam;
    }

    public ParamFacialShape getBeautyParam() {
        return param;
    }

    /**
     * Example: setValue(6, 0.25f) stores (int)25.0 - 50 = -25 in level 3, and getValue(6) returns
     * -25 + 50 = 25. The cast truncates toward zero, so fractions of a percent are dropped.
     * Unknown ids are logged and nothing is committed.
     */
    public void setValue(int effect, float value) {
        boolean paramChanged = false;
        switch(effect) {
            case 2:
                param.setLevel(1, (int)(value * 100));
                paramChanged = true;
                break;
            case 3:
                param.setLevel(2, (int)(value * 100));
                paramChanged = true;
                break;
            case 4:
                param.setLevel(4, (int)(value * 100));
                paramChanged = true;
                break;
            case 5:
                param.setLevel(0, (int)(value * 100));
                paramChanged = true;
                break;
            case 6:
                param.setLevel(3, (int)(value * 100) - 50);
                paramChanged = true;
                break;
            case 7:
                param.setLevel(5, (int)(value * 100) - 50);
                paramChanged = true;
                break;
            case 8:
                param.setLevel(6, (int)(value * 100) - 50);
                paramChanged = true;
                break;
            case 9:
                param.setLevel(7, (int)(value * 100) - 50);
                paramChanged = true;
                break;
            case 10:
                param.setLevel(8, (int)(value * 100));
                paramChanged = true;
                break;
            // Features 0 and 1 go to filterParam. updateLevel commits the filter effect, and the
            // shape effect is then committed as well.
            case 0:
            case 1:
                updateLevel(effect, value);
                paramChanged = true;
                break;
            default:
                Log.d(TAG, "Function not found. function id=" + effect);
        }

        if(paramChanged) {
            commitParam();
        }
    }

    /**
     * Uses the same feature-to-level mapping as setValue, but writes the filter values directly,
     * so feature 0 is not raised to the 0.01 floor of updateLevel. The shape effect is committed
     * before the filter effect.
     */
    public void applyDefaultValues(boolean front) {
        param.setLevel(2, (int)(BeautyValueUtils.getNormalizedDefault(front, 3) * 100));
        param.setLevel(3, (int)(BeautyValueUtils.getNormalizedDefault(front, 6) * 100) - 50);
        param.setLevel(0, (int)(BeautyValueUtils.getNormalizedDefault(front, 5) * 100));
        param.setLevel(1, (int)(BeautyValueUtils.getNormalizedDefault(front, 2) * 100));
        param.setLevel(6, (int)(BeautyValueUtils.getNormalizedDefault(front, 8) * 100) - 50);
        param.setLevel(7, (int)(BeautyValueUtils.getNormalizedDefault(front, 9) * 100) - 50);
        param.setLevel(4, (int)(BeautyValueUtils.getNormalizedDefault(front, 4) * 100));
        param.setLevel(5, (int)(BeautyValueUtils.getNormalizedDefault(front, 7) * 100) - 50);
        param.setLevel(8, (int)(BeautyValueUtils.getNormalizedDefault(front, 10) * 100));
        commitParam();

        filterParam.setValue(0, BeautyValueUtils.getNormalizedDefault(front, 1));
        filterParam.setValue(1, BeautyValueUtils.getNormalizedDefault(front, 0));
        commitEngine(filterId);
    }

    /**
     * Same mapping as applyDefaultValues, using the current normalized values instead of the defaults.
     */
    public void applyCurrentValues(boolean front) {
        param.setLevel(2, (int)(BeautyValueUtils.getNormalizedCurrent(front, 3) * 100));
        param.setLevel(3, (int)(BeautyValueUtils.getNormalizedCurrent(front, 6) * 100) - 50);
        param.setLevel(0, (int)(BeautyValueUtils.getNormalizedCurrent(front, 5) * 100));
        param.setLevel(1, (int)(BeautyValueUtils.getNormalizedCurrent(front, 2) * 100));
        param.setLevel(6, (int)(BeautyValueUtils.getNormalizedCurrent(front, 8) * 100) - 50);
        param.setLevel(7, (int)(BeautyValueUtils.getNormalizedCurrent(front, 9) * 100) - 50);
        param.setLevel(4, (int)(BeautyValueUtils.getNormalizedCurrent(front, 4) * 100));
        param.setLevel(5, (int)(BeautyValueUtils.getNormalizedCurrent(front, 7) * 100) - 50);
        param.setLevel(8, (int)(BeautyValueUtils.getNormalizedCurrent(front, 10) * 100));
        commitParam();

        filterParam.setValue(0, BeautyValueUtils.getNormalizedCurrent(front, 1));
        filterParam.setValue(1, BeautyValueUtils.getNormalizedCurrent(front, 0));
        commitEngine(filterId);
    }

    /**
     * Inverse of setValue on the 0..100 scale: centred features add 50 back, and filter values are
     * multiplied by 100 and truncated. Unknown ids give 0.
     */
    public int getValue(int function) {
        switch(function) {
            case 2:
                return param.getLevel(1);
            case 3:
                return param.getLevel(2);
            case 4:
                return param.getLevel(4);
            case 5:
                return param.getLevel(0);
            case 6:
                return param.getLevel(3) + 50;
            case 7:
                return param.getLevel(5) + 50;
            case 8:
                return param.getLevel(6) + 50;
            case 9:
                return param.getLevel(7) + 50;
            case 10:
                return param.getLevel(8);
            case 0:
                return (int)(filterParam.getValue(1) * 100);
            case 1:
                return (int)(filterParam.getValue(0) * 100);
        }
        return 0;
    }

    /**
     * Stops at the first feature in featureIndices whose current value differs from
     * resolveDefault. The integer comparison means a one-unit difference from truncation already
     * counts as a mismatch. An empty index list returns true.
     */
    public boolean matchesPreset(boolean front) {
        for(int f : BeautyValueUtils.featureIndices) {
            if(!matchesValue(front, f)) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesValue(boolean front, int feature) {
        return getValue(feature) == BeautyValueUtils.resolveDefault(front, feature);
    }

    private void updateLevel(int effect, float value) {
        switch (effect) {
            case 0:
                // The 0.01 floor applies only to feature 0; feature 1 passes any value through,
                // including 0.
                if(value <= 0.01f) {
                    value = 0.01f;
                }
                filterParam.setValue(1, value);
                commitEngine(filterId);
                break;
            case 1:
                filterParam.setValue(0, value);
                commitEngine(filterId);
                break;
        }
    }

    /**
     * Toggles the shape effect through the base class, then the filter effect under the same -1/0
     * rule.
     */
    @Override
    public void applyEnabled(boolean paramBoolean) {
        super.applyEnabled(paramBoolean);
        if(isNotNull(renderView) && isNotNull(renderView.getEngine())) {
            if(filterId != -1 && filterId != 0) {
                renderView.getEngine().setOptionEnabled(filterId, paramBoolean);
            }
        }
    }

}
