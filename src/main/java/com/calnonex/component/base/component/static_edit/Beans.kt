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

/**
 * A new source for a float layer: the folder aPath holds the part shown above the media layers
 * (abovePath) and the part below them (belowPath); sourceType says which parts are used.
 */
data class FloatSource(
    val aPath: String?,
    val resId: String,
    val resName: String,
    val thumbPath: String,
    val sourceType: SourceType,
    val abovePath: String?,
    val belowPath: String?
)

/** Size of one media layer, and its ratio, read from a layout. */
data class LayerRatiosSize(val layerId: String, val width: Int, val height: Int)

/** A layer's image and where it lies in the canvas. */
interface ILayerImageData {
    val layerId: String
    val bitmap: Bitmap?
    val rect: Rect
    val type: String?
    /** The kind of cell that shows the layer (CellTypeEnum's view type). */
    val viewType: String
    /** Whether the user may put another photo into the layer. */
    fun canReplace(): Boolean
}

/** A media layer: the layer and the image that fills it. */
interface ILayerModel {
    val layerId: String
    val imagePath: String?
}

/**
 * Called back by the static editor. The screens name one event in several ways, so the ready and
 * process events are chained: the editor calls conditionReady, startHandleEffect and finishHandleEffect,
 * and each default hands on to the next name.
 */
interface IStaticEditCallback {
    fun conditionReady() = onStaticEditReady()
    fun onStaticEditReady() = onStaticEditViewReady()
    fun onStaticEditViewReady() {}
    fun startHandleEffect() = onProcessStart()
    fun onProcessStart() {}
    fun finishHandleEffect() = onProcessFinish()
    fun onProcessFinish() = onProcessEnd()
    fun onProcessEnd() = onEffectFinished()
    fun onEffectFinished() {}
    fun clickEmptyCellToAddImg(editLayId: String) {}
    fun editAbleMediaLayerClicked(editLayId: String) {}
    fun deleteCellImg(layerID: String) {}
    fun swapLayersStart() {}
    fun finisSwapLayers(layerId: String, targetId: String) {}
    fun onReplaceStart() {}
    fun onReplaceEnd() {}
    fun onEditComplete() {}
}

/** Told when a layer's edit is finished, fails, or is saved. */
interface IParamEditCallback {
    fun finishEdit() {}
    fun editError(editType: ActionType, error: StaticEditError) {}
    fun finishSave() {}
}
