/*
 * Video resource parameter (resource type 3) holding a thumbnail path, a trim start and duration,
 * a crop area and an alpha type. copy builds a separate instance with its own crop RectF, so later
 * edits to one crop area don't reach the other; strings are shared. Equality and hashing come from
 * the base class and use only class, layerId and resId.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

/**
 * 视频参数结构
 */
public class SPVideoParam extends SPResParam {

    //缩略图路径
    public String thumbPath;
    //视频裁剪起点, 默认从0开始
    public float resStart;
    //视频时长
    public float resDuration;
    //裁剪区域
    public RectF cropArea;
    //视频alpha类型
    public int alphaType = 0;

    public SPVideoParam() {
        resType = 3;
    }

    public SPVideoParam copy(){
        SPVideoParam param = new SPVideoParam();
        param.path = this.path;
        param.layerId = this.layerId;
        param.resId = this.resId;
        param.thumbPath = this.thumbPath;
        param.resStart = this.resStart;
        param.resDuration = this.resDuration;
        param.alphaType = this.alphaType;
        // A null crop area stays null in the copy; otherwise the four edges are copied into a new
        // RectF.
        if(this.cropArea != null){
            param.cropArea = new RectF(this.cropArea.left, this.cropArea.top,
                    this.cropArea.right, this.cropArea.bottom);
        }
        return param;
    }

    @Override
    public boolean equals(Object o) {
        // Trim times, thumbnail and crop play no part; only class, layerId and resId decide
        // equality.
        return super.equals(o);
    }

    @Override
    public int hashCode(){
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "SPVideoParam{" +
                "resType=" + resType + '\''+
                ", layerId=" + layerId + '\''+
                ", resId='" + resId + '\'' +
                ", path='" + path +'\''+
                ", thumbPath='" + thumbPath +'\''+
                ", cropArea=" + cropArea+'\'' +
                ", resStart=" + resStart +'\''+
                ", resDuration=" + resDuration +
                ", alphaType=" + alphaType +
                '}';
    }

}
