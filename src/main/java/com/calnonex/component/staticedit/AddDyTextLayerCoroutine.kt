/*
 * Builds a dynamic text layer from a text config and appends it to the template's layout.json, and
 * shows an existing layer under a new id. The class parses and rewrites the whole layout file with
 * Gson. The top-level function renames a layer, hands it to the editor for display, then runs the
 * caller's callback.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.bean.Layer
import com.google.gson.GsonBuilder
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.TextInfo
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter

/**
 * Runs block after the optional display step, so the callback fires even when layer is null.
 */
internal suspend fun addDyTextLayerCoroutine(
    staticEditor: StaticEditor,
    layer: Layer?,
    newTextLayerId: String,
    config: IStaticEditConfig,
    dyConfig: IDynamicTextConfig,
    block: () -> Unit
) {
    layer?.apply {
        // 给当前 layer 设置新的 id
        id = newTextLayerId
        // this@apply is the renamed layer, so the editor displays it under newTextLayerId rather
        // than its previous id.
        staticEditor.showLayerView(
            this@apply, config.rootPath, dyConfig
        )
    }
    block.invoke()
}

// Appends a dynamic text layer to the template's layout.json and returns the new layer.
internal class AddDyTextLayerCoroutine(
    private val staticEditor: StaticEditor,
    private val dyConfig: IDynamicTextConfig,
    private val layerId: String,
    private val relativePath: String,
) {

    /**
     * Returns null and leaves layout.json untouched when the editor has no config or the file
     * parses to null; otherwise the returned object is the same instance that was written into the
     * file.
     */
    fun invokeSuspend(): Layer? {
        val config = staticEditor.configOrNull ?: return null
        val text = dyConfig.text ?: ""
        // A missing font or shadow colour falls back to an empty string and a missing text colour
        // to "FFFFFF", so none of these values is null.
        val textInfo = TextInfo(
            dyConfig.textFont ?: "",
            dyConfig.textSize,
            dyConfig.textLineSpacing,
            0.0f,
            dyConfig.textPaintStyle.toString(),
            text,
            dyConfig.textShadowColor ?: "",
            dyConfig.textShadowDx,
            dyConfig.textAlignment,
            dyConfig.textColor ?: "FFFFFF",
            dyConfig.textLetterSpacing,
            dyConfig.textRotation,
            "dyText",
            "",
            "",
            1.0f,
        )
        val layer = Layer(
            null,
            0,
            floatArrayOf(0f, 0f, 0f, 0f),
            1,
            layerId,
            "text",
            relativePath,
            0L,
            0L,
            ArrayList(),
            "",
            textInfo,
            null,
            null,
            "dyText",
            dyConfig.textRotation,
            "",
            0
        )

        // Gson cannot build interface-typed values by itself, so each interface is bound to an
        // adapter; parsing and writing use the same builder, so the layout round-trips.
        val builder = GsonBuilder()
        builder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        builder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        builder.registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
        builder.registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())


        val bean = VibeFileUtil.readAssetOrFileText(
            config.context.applicationContext, config.rootPath + "/layout.json",
            config.isDecryt
        ).run {
            builder.create().fromJson(this, Layout::class.java)
        } ?: return null
        // The layer goes to the end of the list with no check for an existing id, so a repeated
        // call with one layerId adds a second entry.
        bean.layers.add(layer)

        // 将修改后的数据对象重新写入到layout.json文件中
        VibeFileUtil.writeTextBuffered(
            builder.create().toJson(bean, Layout::class.java),
            config.rootPath + "/layout.json",
            config.isDecryt
        )
        return layer
    }
}
