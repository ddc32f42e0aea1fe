/*
 * Renders a single texture filter effect through the parameter whose id comes from queryInt(107,
 * 0). Setting a filter writes the path, encrypted flag and ratio into that parameter. It redraws
 * at once if rendering is ready, and otherwise marks the change pending so the prepared callback
 * redraws later.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.renderlite.param.ParamTextureRes;
import com.lanrovo.renderlite.view.RenderViewBase;
import com.cydelor.mediabridgelib.bean.Filter;

/**
 * 自定义滤镜View
 */
public class CustomFilterView extends SafeEditRenderView {
    private int paramId = 0;
    /**
     * Field initializers run before the constructor body, so paramId is set here and refreshRender
     * reuses the same id.
     */
    private ParamTextureRes renderParam = (ParamTextureRes) getParam(paramId = queryInt(107, 0));
    private Filter filter;
    private boolean pendingApply = false;


    public CustomFilterView(Context context) {
        super(context);

        setRenderPreparedCallback(new RenderViewBase.RenderPreparedCallback() {
            @Override
            public void onRenderPrepared() {
                if(pendingApply) {
                    pendingApply = false;
                    refreshRender();
                }
            }
        });
    }

    /**
     * 设置滤镜强度
     *
     * @param strength 滤镜强度
     */
    public void setStrength(float strength) {
        renderParam.ratio = strength;
        refreshRender();
    }

    /**
     * 设置滤镜和强度
     *
     * @param filter   滤镜
     * @param strength 强度
     */
    public void setFilterAndStrength(Filter filter, float strength) {
        this.filter = filter;
        // True only when no path was set yet or the path differs, e.g. setting "a" then "a" gives
        // false. It must be computed before path is overwritten.
        renderParam.resUpdated = TextUtils.isEmpty(renderParam.path) || !renderParam.path.equals(this.filter.getPath());
        renderParam.encrypted = true;
        renderParam.path = this.filter.getPath();
        renderParam.ratio = strength;

        boolean ok = isRenderPrepared();
        if(ok) {
            pendingApply = false;
            refreshRender();
        } else {
            pendingApply = true;
        }
    }

    /* 刷新渲染 */
    public void refreshRender() {
        setEffectVisible(paramId);
        requestRender();
    }

    /**
     * 获得滤镜
     *
     * @return 滤镜
     */
    public Filter getFilter() {
        return filter;
    }
}
