/*
 * Describes one video source placed on a slide layer and serves as the key of PreviewManager's
 * engine maps. Equality uses only layerKey, resId and layerType, so the frame range, paths, crop
 * and alignment flag can change while the object is a map key. It also builds the image-frame
 * param sent to the display.
 */
package com.cydelor.slideplayersdk.export;

import android.graphics.RectF;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.param.SPImageFrameParam;
import com.cydelor.slideplayersdk.param.SPVideoParam;

import java.util.Arrays;

final class VideoLayer {

    final int layerId;
    final int layerType;
    int alphaType;
    /**
     * startFrame and endFrame bound the layer in the same units as the frame numbers passed to
     * PreviewManager's render calls.
     */
    float startFrame;
    float endFrame;
    RectF cropArea;
    final String resId;
    String resPath;
    String thumbPath;
    /**
     * Chooses the aligned or unaligned map and the decoder type in PreviewManager; it stays false
     * unless set.
     */
    boolean isAligned;
    /** The track the native engine gave this layer when it listed the slide's videos. */
    int trackIndex;

    final LayerId layerKey;
    /**
     * One param instance is reused, so every toImageFrameParam call returns the same object with
     * its fields overwritten.
     */
    private final SPImageFrameParam frameParam = new SPImageFrameParam();

    VideoLayer(int layerId, String resId, int layerType) {
        this.layerId = layerId;
        this.resId = resId;
        // The key built here always has type 0, whatever layerType is.
        this.layerKey = new LayerId(layerId, 0);
        this.layerType = layerType;
    }

    /**
     * Layers built from a LayerId keep that key, have an empty resId and use layerType 1.
     */
    VideoLayer(LayerId key) {
        this.layerId = key.layerId;
        this.resId = "";
        this.layerKey = key;
        this.layerType = 1;
    }

    final SPImageFrameParam toImageFrameParam() {
        frameParam.layerId = this.layerId;
        frameParam.resId = this.resId;
        frameParam.cropArea = this.cropArea;
        frameParam.alphaType = this.alphaType;
        return frameParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VideoLayer other = (VideoLayer) o;
        return layerKey.equals(other.layerKey)
                && TextUtils.equals(resId, other.resId)
                && layerType == other.layerType;
    }

    @Override
    public int hashCode() {
        int[] hash = new int[3];
        hash[0] = layerKey.hashCode();
        hash[1] = resId.hashCode();
        hash[2] = layerType;
        return Arrays.hashCode(hash);
    }

    /**
     * Always builds a layerType 3 layer whose range runs from resStart for resDuration, e.g. 1000
     * and 2000 give 1000..3000.
     */
    static VideoLayer fromVideoParam(SPVideoParam param) {
        VideoLayer layer = new VideoLayer(param.layerId, param.resId, 3);
        layer.resPath = param.path;
        layer.thumbPath = param.thumbPath;
        layer.cropArea = param.cropArea;
        layer.startFrame = param.resStart;
        layer.endFrame = param.resStart + param.resDuration;
        layer.alphaType = param.alphaType;
        return layer;
    }

    public interface LayerType {
        /**
         * Indexed by layerType for log messages, so type 3 is logged as "Image".
         */
        String[] NAMES = {"None", "Overlay", "AE", "Image"};
    }
}
