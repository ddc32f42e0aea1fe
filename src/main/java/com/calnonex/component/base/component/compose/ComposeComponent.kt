/*
 * Defines the contract for a compose editing component, plus one shared routine, syncLayers, that
 * reconciles a TriggerBean's synchronizer list with the current static elements and layers.
 * syncLayers works on that list in place, in stages: it collects layer ids, prunes synchronizers
 * that match no layer, builds synchronizers for uncovered static elements, inserts them at their
 * element positions, then swaps entries so each one sits at its static layer's position. Callers
 * see the result through the TriggerBean they passed in.
 */
package com.calnonex.component.base.component.compose

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.cydelor.slideplayersdk.param.SPVideoParam
import com.calnonex.component.base.BaseEditComponent
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.IPlayer
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.StickerView
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.VibeFileUtil
import java.util.Collections
import java.util.LinkedHashSet

interface ComposeComponent : BaseEditComponent {


    /**
     * May return null; syncLayers passes it straight to VibeFileUtil when it reads compose.json
     * for image layers.
     */
    fun getContext(): Context?



    fun bindLayers(it: List<ILayer>?, composeBean: TriggerBean?)

    fun bindStaticElements(it: List<IStaticElement>?, composeBean: TriggerBean?)

    fun setMusicConfig(config: IMusicConfig?)

    fun reset()

    fun release()

    fun setStickers(stickerViews: List<StickerView>)

    fun setDynamicTexts(textConfigs: List<IDynamicTextConfig>)

    fun setDuration(duration: Long)

    fun setPlayer(player: IPlayer)

    fun setTextConfigs(textConfigs: List<DynamicTextItem>)

    fun buildParams(
        it: List<IStaticElement>?,
        composeBean: TriggerBean?
    ): MutableMap<String, SPVideoParam>

    fun syncLayers(
        staticElements: List<IStaticElement>,
        layers: List<ILayer>,
        triggerBean: TriggerBean,
        rootPath: String,
    ) {
        //图层
        // Ids of layers of type textEdit, which count as valid synchronizer targets.
        val triggerTexts = LinkedHashSet<String>()
        // Insertion-ordered ids of the static elements' layers, with duplicates collapsed; the
        // final reorder uses each id's position here as its target index.
        val triggerStatics = LinkedHashSet<String>()

        for (i in 0 .. staticElements.size -1) {
            val layer = staticElements[i].layer
            if (layer != null) {
                triggerStatics.add(layer.id)
            }

        }
        for (i in 0 .. layers.size -1) {
            if (layers[i].type != null && layers[i].type == "textEdit") {
                triggerTexts.add(layers[i].id)
            }
        }

        // drops synchronizers without a matching layer, unless a text or fixed image layer is present
        var removed = 0
        keyLoop@ for (keyTrigger in 0 .. triggerBean.synchronizers.size -1) {
            for (layer in 0 .. layers.size -1) {
                // && binds tighter than ||, so editable and res_path only qualify image layers.
                // The check ignores keyTrigger, so it either ends the loop on its first pass,
                // removing nothing, or never fires.
                if (layers[layer].type == "text"
                    || layers[layer].type == "dyText"
                    || layers[layer].type == "image" && layers[layer].editable == 0 && TextUtils.isEmpty(
                        layers[layer].res_path)) {
                    break@keyLoop
                }
            }
            // keyTrigger walks the original positions while removeAt shifts later entries down, so
            // subtracting removed gives the current index. With [A, B, C] where A and B are
            // unmatched, passes 0, 1 and 2 all read index 0.
            if (!triggerStatics.contains(triggerBean.synchronizers[keyTrigger - removed].layout_id) && !triggerTexts.contains(
                    triggerBean.synchronizers[keyTrigger - removed].layout_id)) {
                triggerBean.synchronizers.removeAt(keyTrigger - removed)
                removed++
            }

        }
        //new sync
        val newSynchronizers = mutableMapOf<Int,TriggerBean.SynchronizersBean>()
        for (i in 0 ..  staticElements.size -1){
                staticElements[i].layer?.let {
                    if (!it.id.contains("ref")){
                        var insert = false
                        if(triggerBean.synchronizers.size > 0){
                            for (anim in 0 .. triggerBean.synchronizers.size -1){
                                // An element counts as covered when a synchronizer already points
                                // at it by anim_index or layout_id; it.id.toInt() needs the id to
                                // be a decimal integer string.
                                if(triggerBean.synchronizers[anim].anim_index == it.id.toInt() || triggerBean.synchronizers[anim].layout_id == it.id){
                                    insert = true
                                    break
                                }
                            }
                        }
                        if (!insert){
                            val newAnim = TriggerBean.SynchronizersBean()
                            if (it.type == "image"){
                                val compose =  rootPath + "/compose.json"
                                val jsonString = VibeFileUtil.readAssetOrFileText(getContext(),compose,true)
                                val composeBean = Gson().fromJson(jsonString, ComposeBean::class.java)
                                // anim_index becomes the index of the first layer of type slide in
                                // compose.json; it stays 0 if the file yields null, no layers or
                                // no slide layer.
                                var slideIndex = 0
                                composeBean?.let {
                                    if (composeBean.layers != null && composeBean.layers.size > 0) {
                                        for (i in 0 .. composeBean.layers.size -1) {
                                            if (composeBean.layers[i].type == "slide") {
                                                slideIndex = composeBean.layers[i].index
                                                break
                                            }
                                        }
                                    }
                                }
                                newAnim.anim_index = slideIndex
                            }else{
                                newAnim.anim_index = it.id.toInt()
                            }

                            newAnim.layout_id = it.id
                            // Keyed by the element's position i in staticElements, since the inner
                            // loop's i only shadows it inside that loop; mutableMapOf keeps the
                            // entries in ascending i.
                            newSynchronizers[i] = newAnim
                        }
                    }

                }
        }
        for (entry in newSynchronizers){
            var insertIndex  = entry.key
            // Keys past the end become an append, and a key equal to size is already valid for
            // add. Example: with size 1 and keys 0 and 3, key 0 goes to index 0, making size 2,
            // and key 3 is appended at index 2.
            if (entry.key  > triggerBean.synchronizers.size) {
                insertIndex = triggerBean.synchronizers.size
            }
            triggerBean.synchronizers.add(insertIndex,entry.value)
        }
        if (triggerBean.synchronizers.size > 0) {
            for (animIndex in 0 .. triggerBean.synchronizers.size -1) {
                for (layerIndex in 0 .. triggerStatics.size -1) {
                    // Moves the synchronizer for the n-th static layer to index n. Example:
                    // layout_ids [B, A] with triggerStatics [A, B]: at animIndex 0, B matches
                    // layerIndex 1 and is swapped, giving [A, B]. After a swap, the loop keeps
                    // comparing whatever entry now sits at animIndex.
                    if (triggerBean.synchronizers[animIndex].layout_id == triggerStatics.elementAt(layerIndex) && animIndex!=layerIndex && layerIndex < triggerBean.synchronizers.size) {
                        Collections.swap(triggerBean.synchronizers, animIndex, layerIndex);
                    }
                }
            }
        }
    }

}
