package com.calnonex.component.staticedit.param

import com.calnonex.component.base.component.static_edit.ActionType

/**
 * The static editor's store of per-layer edit parameters (StaticEditOps.editParam): each layer's
 * LayerEditParam, made on first use, and the edits recorded on it in the order they were made.
 */
class EditParamStore {

    private val layerParams = mutableMapOf<String, LayerEditParam>()
    private val layerActions = mutableMapOf<String, MutableList<ActionType>>()

    fun getLayerProperties(layerId: String): LayerEditParam = layerParams.getOrPut(layerId) { LayerEditParam() }

    fun setLayerProperties(layerId: String, param: LayerEditParam) {
        layerParams[layerId] = param
    }

    /** Records an edit of the layer; an edit made again keeps its place. */
    fun setAction(layerId: String, type: ActionType) {
        val actions = layerActions.getOrPut(layerId) { mutableListOf() }
        if (!actions.contains(type)) actions.add(type)
    }

    fun getActions(layerId: String): List<ActionType> = layerActions[layerId].orEmpty()

    /** Forgets the layer's last background result, so that its photo stands for it again. */
    fun clearLayerPath(layerId: String, type: ActionType) {
        if (type == ActionType.BG) getLayerProperties(layerId).setBgPath("")
    }

    /** The layer's last result of the edit, else the user's photo (LayerEditParam.getPathByType). */
    fun getLayerPath(layerId: String, type: ActionType): String = getLayerProperties(layerId).getPathByType(type)
}
