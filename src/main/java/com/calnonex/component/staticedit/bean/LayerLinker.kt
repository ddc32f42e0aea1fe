package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.ILayer

/**
 * Which layers follow which: a layer whose ref is of type "image" shows the referenced layer's
 * photo; a ref of any other type makes it move with the referenced layer.
 */
class LayerLinker private constructor() {
    private val imgLinks = LinkedHashMap<String, MutableList<String>>()
    private val translationLinks = LinkedHashMap<String, MutableList<String>>()

    fun parseLayers(layers: List<ILayer>) {
        for (layer in layers) {
            layer.refs?.forEach { ref ->
                val target = ref.id ?: return@forEach
                val links = (if (ref.type == "image") imgLinks else translationLinks).getOrPut(target) { mutableListOf() }
                if (!links.contains(layer.id)) links.add(layer.id)
            }
        }
    }

    /** A copy keeps the refs of its source, so it follows the same layers. */
    fun linkCopiedLayer(source: ILayer, copy: ILayer) {
        if (copy.refs == null) copy.refs = source.refs
        parseLayers(listOf(copy))
    }

    fun getImgLayerIds(): List<String> = imgLinks.keys.toList()

    fun getTranslationLayerIds(): List<String> = translationLinks.keys.toList()

    fun getImgTypeLayerIds(layerId: String?): MutableList<String> = imgLinks[layerId]?.toMutableList() ?: mutableListOf()

    fun getTranslationTypeLayerIds(layerId: String?): MutableList<String> =
        translationLinks[layerId]?.toMutableList() ?: mutableListOf()

    companion object {
        @JvmStatic
        fun newInstance() = LayerLinker()
    }
}
