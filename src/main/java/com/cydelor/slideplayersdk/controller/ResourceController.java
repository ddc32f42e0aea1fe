package com.cydelor.slideplayersdk.controller;

import android.graphics.RectF;

import com.cydelor.slideplayersdk.model.RenderParam;
import com.cydelor.slideplayersdk.param.SPResParam;

/**
 * <pre>
 *     @desc : 资源设定相关设置
 * </pre>
 */

public interface ResourceController {
    /**
     * 设置RenderParam
     */
    void setRenderParam(RenderParam renderParam);


    /**
     * 设置资源参数
     * @param paramList 资源参数
     */
    void setResParam(SPResParam paramList);

    /**设置资源索引*/
    @Deprecated
    void setResourceIndex(int index);

    /**获取资源索引*/
    @Deprecated
    int getResourceIndex(int type);

    /**设置预设定*/
    void setRegion(int mode, RectF region);
}
