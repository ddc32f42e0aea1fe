/*
 * Adds seven color-adjust filters from DEFAULT_IDS to a render view and keeps the native ids
 * returned for them before initRender. Each setter picks one id by index and writes an adjust type
 * and progress into that filter's ParamColorAdjust. It then pushes the parameter and requests a
 * redraw.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.lanrovo.renderlite.param.ParamColorAdjust;

import java.util.Arrays;

public class EnhanceFilterView extends SafeEditRenderView {

    private static final int[] DEFAULT_IDS = {134, 134, 134, 134, 134, 134, 134};

    /**
     * By index: 0 brightness, 1 vignette, 2 contrast, 3 shadow, 4 color temperature, 5 saturation,
     * 6 sharpness.
     */
    private int[] nativeIds;

    public EnhanceFilterView(Context context) {
        super(context);
        initFilter();
    }

    public EnhanceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFilter();
    }

    private void initFilter() {
        nativeIds = addFilters(DEFAULT_IDS);
        Log.d("EnhanceFilterView", "Enhance native ids=" + Arrays.toString(nativeIds));
        initRender();
    }

    private void setFilterParam(int index, int type, int progress) {
        // The cast relies on every filter added in initFilter carrying a ParamColorAdjust.
        ParamColorAdjust param = (ParamColorAdjust) getParam(index);
        param.adjustType = type;
        param.adjustProgress = progress;
        param.resUpdated = true;
        updateParam(index);
        refreshRender();
    }

    public void setBrightness(int value) {
        setFilterParam(nativeIds[0], 0, value);
    }

    public void setContrast(int value) {
        Log.d("EnhanceFilterView", "contrast=" + value);

        setFilterParam(nativeIds[2], 1, value);
    }

    public void setVignette(int value) {
        setFilterParam(nativeIds[1], 2, value);
    }

    public void setShadow(int value) {
        // Scaled by 2.1 and truncated toward zero before use.
        setFilterParam(nativeIds[3], 6, (int) (value * 2.1f));
    }

    public void setColortemprature(int value) {
        setFilterParam(nativeIds[4], 3, value);
    }

    public void setSaturation(int value) {
        setFilterParam(nativeIds[5], 4, value);
    }

    public void setSharpness(int value) {
        // Scaled by 2.8 and truncated, so a value of 20 becomes 56.
        setFilterParam(nativeIds[6], 11, (int) (value * 2.8f));
    }

}
