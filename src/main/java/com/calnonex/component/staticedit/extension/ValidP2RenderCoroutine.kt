/*
 * Makes mutable ARGB_8888 copies of p2 and of a stroke bitmap, then passes them to saveLayerBitmap
 * for the cell view. The stroke copy comes from the auto segment, or from the cell's stroke bitmap
 * when a filter is set. It is dropped for the listed action types that already have a border or
 * output path. After saving, the stroke copy is recycled.
 */
package com.calnonex.component.staticedit.extension

import android.graphics.Bitmap
import android.text.TextUtils
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.param.LayerEditParam

internal fun StaticEditComponentImpl.validP2Render(
    editParam: LayerEditParam,
    cellView: IStaticCellView,
    p2: Bitmap?,
) {
    // A recycled segment cannot be copied, so it yields null instead.
    var strokeBitmap: Bitmap? = if (editParam.autoSegment?.isRecycled == true) {
            null
    } else {
            editParam.autoSegment?.copy(Bitmap.Config.ARGB_8888, true)
    }
    if ((editParam.vignettePath != ActionType.CARTOON_3D.type
        && editParam.vignettePath != ActionType.TEC_CARTOON_SMOOTH.type
        && editParam.vignettePath != ActionType.TEC_CARTOON_3D.type
        && editParam.vignettePath != ActionType.CLOUDALGO.type
        && editParam.vignettePath != ActionType.GENDER_CHANGE.type
        && editParam.vignettePath != ActionType.AGE_CHANGE.type
        && editParam.vignettePath != ActionType.GAN_STYLE.type
        && editParam.vignettePath != ActionType.FACE_SWAP.type
        && editParam.vignettePath != ActionType.FACE_CARTOON_PIC.type)
        || (TextUtils.isEmpty(editParam.borderPath) && TextUtils.isEmpty(editParam.outputPath))
    ) {
        // Without a segment copy, fall back to the cell's stroke bitmap
        if (strokeBitmap == null && editParam.filterName.isNotEmpty()) {
            strokeBitmap = cellView.getStrokeBitmap()?.copy(Bitmap.Config.ARGB_8888, true)
        }
    } else {
        // Reached only when vignettePath is one of the listed types and a border or output path is
        // set.
        strokeBitmap = null
    }

    val p2Copy = p2?.copy(Bitmap.Config.ARGB_8888, true)
    if (p2Copy != null) {
            this.saveLayerBitmap(
                bitmap = p2Copy,
                cellView = cellView,
                autoSegmentCopy = strokeBitmap,
            )
            // Only this function's own copy is recycled; the source bitmaps stay untouched.
            strokeBitmap?.let {
                it.recycle()
            }
    }
}
