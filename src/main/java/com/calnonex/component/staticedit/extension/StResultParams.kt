package com.calnonex.component.staticedit.extension

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.effect.layer.TextLayerProperties
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.Action
import com.calnonex.component.staticedit.bean.STResultData

/** Keeps a style edit's action (type, params, path), its algorithm and its segment on the layer's parameters. */
fun TextLayerProperties.fillStResultParam(action: IAction, stResult: STResultData) {
    setFontFamily(action.type.orEmpty())
    setFontStyle(Gson().toJson(action.params ?: emptyMap<String, Any?>()))
    setBlendMode(action.path.orEmpty())
    setStyleType(stResult.algoName.orEmpty())
    stResult.segmentBitmap?.let { setMaskBitmap(it) }
}

/** The style edit's action that fillStResultParam kept on the layer. */
fun LayerProperties.toAction(): IAction {
    val params: MutableMap<String, Any?>? = if (getFontStyle().isEmpty()) null
        else Gson().fromJson(getFontStyle(), object : TypeToken<MutableMap<String, Any?>>() {}.type)
    return Action(getFontFamily().ifEmpty { null }, params, getBlendMode().ifEmpty { null })
}
