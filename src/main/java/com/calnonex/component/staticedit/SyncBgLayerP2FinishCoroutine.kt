/*
 * Does the property half of SyncBgLayerP2Coroutine without writing any image. It sets the layer's
 * glow and border ids to the path, stores the properties under layerId, and recycles the shared
 * background only when i equals imgViewList.size - 1.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtil

class SyncBgLayerP2FinishCoroutine(
    private val editParam: LayerProperties,
    private val p2_1Path: String,
    private val editComponent: StaticEditComponentImpl,
    private val layerId: String,
    private val i: Int,
    private val imgViewList: List<IStaticCellView>,
    private val newBg: Bitmap?,
) {
    operator fun invoke() {
        editParam.setGlowId(p2_1Path)
        editParam.setBorderId(p2_1Path)
        editComponent.editParam.updateLayerParam(layerId, editParam)
        // The background bitmap is shared by all views; free it after the last one
        if (i == imgViewList.size - 1) {
            BitmapUtil.recycleBitmaps(newBg)
        }
    }
}
