/*
 * Reads and parses a layout.json, optionally decrypted, from the given layout path. It then works
 * out the pixel size of every media layer from the canvas size and the layer's constraints. Gson
 * gets custom adapters for the interface-typed fields IRef, IAction, ITextInfo and IProperty, so
 * these deserialize into concrete types. Parsing runs in an async child of the receiver scope and
 * is awaited at once, so the size calculation always sees a complete Layout. The resulting list
 * goes to finishBlock on the main dispatcher.
 */
package com.calnonex.component.staticedit

import android.content.Context
import com.google.gson.GsonBuilder
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadLayoutRatios(
    context: Context,
    layoutPath: String,
    isNeedDecry: Boolean,
    finishBlock: (List<LayerRatiosSize>) -> Unit
) {
    val layout = async {
        val json = VibeFileUtil.readAssetOrFileText(context, "$layoutPath/layout.json", isNeedDecry)
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        gsonBuilder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        gsonBuilder.registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
        gsonBuilder.registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
        val gson = gsonBuilder.create()
        return@async gson.fromJson(json, Layout::class.java)
    }.await()

    val canvasSize = layout.canvasSize
    val layers = layout.layers
    val layerRatiosSize = mutableListOf<LayerRatiosSize>()

    // constraints[1] and [3] shrink the width, constraints[0] and [2] shrink the height
    layers.forEach {
        // Layers of any other type get no entry.
        if (it.type == "media") {
            // For example, a 1000x2000 canvas with constraints [0.1, 0.2, 0.1, 0.2] gives width
            // 1000*(1-0.2-0.2)=600 and height 2000*(1-0.1-0.1)=1600. A media layer with null
            // constraints throws.
            val width = canvasSize.x * (1f - it.constraints!![1] - it.constraints!![3])
            val height = canvasSize.y * (1f - it.constraints!![0] - it.constraints!![2])
            // Inserting at index 0 puts the list in reverse layer order, and toInt truncates any
            // fraction.
            layerRatiosSize.add(0, LayerRatiosSize(it.id, width.toInt(), height.toInt()))
        }
    }

    // 切换线程, 拿到值
    withContext(Dispatchers.Main) {
        finishBlock(layerRatiosSize)
    }
}
