/*
 * Applies a new background to one cell view in a batch. It writes the image on the IO dispatcher,
 * then points the layer's glow and border ids at the saved path and stores the updated properties.
 * i is the view's index in imgViewList. With three views, only the call with i == 2 recycles the
 * shared bitmap, so that call must run after the others have used it.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.base.component.effect.layer.LayerProperties
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.utils.BitmapUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class SyncBgLayerP2Coroutine(
    private val editParam: LayerProperties,
    private val p2_1Path: String,
    private val editComponent: StaticEditComponentImpl,
    private val layerId: String,
    private val i: Int,
    private val imgViewList: List<IStaticCellView>,
    private val newBg: Bitmap?,
    private val view: IStaticCellView,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.async(Dispatchers.IO) {
            SyncBgLayerImageCoroutine(newBg, editComponent, p2_1Path, view).invoke()
        }
        // Awaiting the write keeps the layer properties from naming the path before the image file
        // exists.
        job.await()
        editParam.setGlowId(p2_1Path)
        editParam.setBorderId(p2_1Path)
        editComponent.editParam.updateLayerParam(layerId, editParam)
        // The background bitmap is shared by all views; free it after the last one
        if (i == imgViewList.size - 1) {
            BitmapUtil.recycleBitmaps(newBg)
        }
    }
}
