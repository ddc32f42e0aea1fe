package com.calnonex.component.base.component.static_edit

import android.graphics.Bitmap
import android.graphics.Rect
import com.calnonex.component.base.component.static_edit.icellview.IAction

/**
 * Result of one action on a layer: whether it succeeded, the action, and what the effect returned
 * (a cloud result, a combination); path is where the result image was saved.
 */
data class ActionResult(var success: Boolean, val action: IAction?, val result: Any? = null) {
    var path: String? = null
}

/** A new source for a float layer. */
data class FloatSource(
    val sourceType: FloatSourceType,
    val aPath: String?,
    val belowPath: String?,
    val abovePath: String?
)

/** Size of one media layer, and its ratio, read from a layout. */
data class LayerRatiosSize(val layerId: String, val width: Int, val height: Int)

/** A layer's image and where it lies in the canvas. */
interface ILayerImageData {
    val layerId: String
    val bitmap: Bitmap?
    val rect: Rect
    val type: String?
}

/** A media layer: the layer and the image that fills it. */
interface ILayerModel {
    val layerId: String
    val imagePath: String?
}

/** Called back by the static editor. */
interface IStaticEditCallback {
    fun onLayoutLoaded() {}
    fun onLayerSelected(layerId: String) {}
    fun onLayerClick(layerId: String) {}
    fun onError(error: StaticEditError, msg: String?) {}
}

/** Called when a layer's effect parameters change. */
interface IParamEditCallback {
    fun onParamChanged(layerId: String, actionType: ActionType)
}
