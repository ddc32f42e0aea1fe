package com.calnonex.component.staticedit.extension

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnonex.component.base.component.effect.layer.LayerSettings
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.bean.Action

/** The ActionType a layout.json action names by its type; null for a type the editor doesn't know. */
fun IAction.toActionType(): ActionType? = ActionType.values().firstOrNull { it.type == type }

/**
 * What the cloud algorithm is asked for the action: the style (the gender for the face cartoon,
 * else the action's "style" param, else its type), its params as text, and whether a face must be
 * found first (always, as the cloud filter's own entry asks).
 */
fun IAction.buildActionParams(actionType: ActionType): Triple<String?, HashMap<String, String>, Boolean> {
    val style = if (actionType == ActionType.FACE_CARTOON_PIC) gender else params?.get("style")?.toString() ?: type
    val map = HashMap<String, String>()
    params?.forEach { (key, value) -> if (value != null && key != "style") map[key] = value.toString() }
    return Triple(style, map, true)
}

/** Puts the action into the settings of a layer's cloud edit (type, params, gender, request path). */
fun LayerSettings.fillLayerParam(action: IAction, path: String?) {
    fontFamily = action.type.orEmpty()
    fontStyle = Gson().toJson(action.params ?: emptyMap<String, Any?>())
    fontWeight = action.gender.orEmpty()
    blendMode = path ?: action.path.orEmpty()
}

/** The action that fillLayerParam put into the settings. */
fun toAction(settings: LayerSettings): IAction {
    val params: MutableMap<String, Any?>? = if (settings.fontStyle.isEmpty()) null
        else Gson().fromJson(settings.fontStyle, object : TypeToken<MutableMap<String, Any?>>() {}.type)
    return Action(settings.fontFamily, params, settings.blendMode, gender = settings.fontWeight.ifEmpty { null })
}
