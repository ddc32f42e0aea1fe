/*
 * Static helpers that build one resource parameter from another, or from slide layer data.
 * toImageParam and toVideoParam copy identity fields across types. The two text helpers return an
 * SPTextParam only for layer type 6 and an SPNoneParam otherwise, so callers always get a non-null
 * result.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.PointF;

import com.cydelor.slideplayersdk.model.SlideInfo;

public final class ParamConverter {

    public static SPImageParam toImageParam(SPVideoParam param){
        SPImageParam imageParam = new SPImageParam();
        imageParam.layerId = param.layerId;
        imageParam.resId = param.resId;
        // The image uses the video's thumbnail path, not the video path. cropArea is the same
        // RectF object, so changes to it show in both params.
        imageParam.path = param.thumbPath;
        imageParam.cropArea = param.cropArea;
        imageParam.alphaType = param.alphaType;
        return imageParam;
    }

    public static SPVideoParam toVideoParam(SPResParam param){
        SPVideoParam videoParam = new SPVideoParam();
        videoParam.layerId = param.layerId;
        videoParam.resId = param.resId;
        // Only layerId and resId carry over; path, crop area and timing keep the new object's
        // defaults.
        return videoParam;
    }

    public static SPResParam textParamFromSlideLayer(SlideInfo.SlideLayer slideLayer){
        SPResParam param = new SPNoneParam();
        if (slideLayer.getTypeId() == 6) {
            PointF center = new PointF(slideLayer.getNormalizedRect().centerX(), slideLayer.getNormalizedRect().centerY());
            PointF boxSize = new PointF(slideLayer.getNormalizedRect().width(), slideLayer.getNormalizedRect().height());

            SPTextParam textParam = new SPTextParam();
            // Center and box size come from the layer's normalized rectangle, and the layer's
            // level is passed as the start time.
            textParam.put("boxSize", boxSize)
                    .put("center", center)
                    .put("startMS", slideLayer.getLevel());
            param = textParam;
        }
        return param;
    }

    public static SPResParam textParamFromLayer(ResParamBase layer){
        SPResParam param = new SPNoneParam();
        if (layer.type == 6) {
            SPTextParam textParam = new SPTextParam();
            // A layer without a rect yields a text param carrying only startMS, with no center or
            // boxSize entries in its map.
            if (layer.rect != null) {
                PointF center = new PointF(layer.rect.centerX(), layer.rect.centerY());
                PointF boxSize = new PointF(layer.rect.width(), layer.rect.height());
                textParam.put("boxSize", boxSize)
                        .put("center", center);
            }
            textParam.put("startMS", layer.startMs);
            param = textParam;
        }
        return param;
    }
}
