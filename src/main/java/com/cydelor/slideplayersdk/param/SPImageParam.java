/*
 * Image resource parameter (resource type 1) carrying a crop area, an alpha type, an optional
 * in-memory bitmap, and detected face and pose data. equals and hashCode are inherited, so two
 * image params match on layerId and resId alone. toFrameParam turns it into an SPImageFrameParam.
 * The frame reads the image from path when one is set and from the bitmap otherwise.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;

/**
 * 图片参数结构
 */
public class SPImageParam extends SPResParam {
    //裁剪区域
    public RectF cropArea;
    @Deprecated
    public int bgColor;
    //alpha类型
    public int alphaType = 0;

    //图片资源
    public Bitmap imageBitmap;

    //识别到的人脸
    public SPFaceInfo faceInfo;
    //识别到的人体
    public SPPoseInfo poseInfo;

    public SPImageParam() {
        resType = 1;
        bgColor = 0;
    }

    @Override
    public boolean equals(Object o) {
        // Crop area, bitmap and path play no part here; only class, layerId and resId decide
        // equality.
        return super.equals(o);
    }

    @Override
    public int hashCode(){
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "SPImageParam{" +
                "resType=" + resType + '\''+
                ", layerId=" + layerId + '\''+
                ", resId='" + resId + '\'' +
                ", path='" + path +'\''+
                ", cropArea=" + cropArea+'\'' +
                ", bgColor=" + bgColor +'\''+
                ", imageBitmap=" + imageBitmap +
                '}';
    }

    public SPImageFrameParam toFrameParam() {
        SPImageFrameParam frameParam = new SPImageFrameParam();
        frameParam.layerId = this.layerId;
        frameParam.resId = this.resId;
        // The crop area, face and pose objects are shared with the frame param, not duplicated.
        frameParam.cropArea = this.cropArea;
        frameParam.bgColor = this.bgColor;
        frameParam.alphaType = this.alphaType;
        frameParam.faceInfo = this.faceInfo;
        frameParam.poseInfo = this.poseInfo;
        // A non-empty path wins: dataType 1 with the path, and the bitmap is not passed on. A null
        // or empty path gives dataType 2 with the bitmap.
        if(!TextUtils.isEmpty(this.path)){
            frameParam.dataType = 1;
            frameParam.path = this.path;
        }else{
            frameParam.dataType = 2;
            frameParam.imageBitmap = this.imageBitmap;
        }
        return frameParam;
    }

}
