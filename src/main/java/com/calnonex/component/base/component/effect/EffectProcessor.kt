/*
 * Turns layer parameter objects into rendered results, which come back through callbacks instead
 * of return values. Each abstract method takes one parameter class from the layer package and has
 * its own callback shape. Texture work yields a SegmentResult. Stroke, bokeh and filter callbacks
 * get a non-null bitmap and an optional string. Segment, layer-settings and view callbacks may get
 * null bitmaps.
 */
package com.calnonex.component.base.component.effect

import android.graphics.Bitmap
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.videosegment.video.codec.SegmentResult
import com.calnonex.component.base.component.effect.layer.BokehLayerParam
import com.calnonex.component.base.component.effect.layer.FilterLayerParam
import com.calnonex.component.base.component.effect.layer.LayerSettings
import com.calnonex.component.base.component.effect.layer.SegmentLayerParam
import com.calnonex.component.base.component.effect.layer.StrokeLayerParam
import com.calnonex.component.base.component.effect.layer.TextureLayerParam
import com.calnonex.component.base.component.effect.layer.ViewLayerParam

abstract class EffectProcessor {

    abstract fun processTexture(
        param: TextureLayerParam,
        callback: (SegmentResult) -> Unit
    )

    /**
     * The callback has three nullable bitmaps and a nullable CloudResult, so a caller must handle
     * any of them being absent.
     */
    abstract fun processSegment(
        param: SegmentLayerParam,
        callback: (Bitmap?, Bitmap?, Bitmap?, CloudResult?) -> Unit
    )

    abstract fun processLayerSettings(
        param: LayerSettings,
        callback: (bitmap1: Bitmap?, bitmap2: Bitmap?) -> Unit
    )

    abstract fun processStroke(
        param: StrokeLayerParam,
        callback: (bitmap1: Bitmap, str: String?) -> Unit
    )

    abstract fun processBokeh(
        param: BokehLayerParam,
        callback: (Bitmap, String?) -> Unit
    )

    abstract fun processFilter(
        param: FilterLayerParam,
        callback: (Bitmap, String?) -> Unit
    )

    /**
     * Unlike stroke, bokeh and filter, both values here are nullable.
     */
    abstract fun processView(
        param: ViewLayerParam,
        callback: (Bitmap?, String?) -> Unit
    )
}
