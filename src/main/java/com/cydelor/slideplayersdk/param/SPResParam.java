/*
 * Base for serializable resource parameters. Each subclass sets resType in its constructor. The
 * base equals and hashCode identify a parameter by its exact class, layerId and resId, and
 * subclasses either reuse or replace them.
 */
package com.cydelor.slideplayersdk.param;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 自定义参数基类
 * 支持序列化, 相同type, layerId, resId认为相等
 */
public abstract class SPResParam implements Serializable {
    protected int resType = 0;

    //图层id
    public int layerId = -1;

    //用户自定义 id
    public String resId = "";

    //资源路径
    public String path;

    //子类必须设置resType, 返回特定类型的值
    public int getResType() {
        return resType;
    }

    public SPResParam() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SPResParam param = (SPResParam) o;
        if (layerId != param.layerId) return false;
        // TextUtils.equals treats two null resIds as equal.
        return TextUtils.equals(this.resId, param.resId);
    }

    @Override
    public int hashCode(){
        // resId must not be null here. It starts as "", but a null assigned later throws
        // NullPointerException when hashing.
        return Arrays.hashCode(new int[]{this.layerId, this.resId.hashCode()});
    }
}
