/*
 * Loads the bitmap at the cell view's static element local image target path, using the
 * component's context; the result may be null.
 */
package com.calnonex.component.staticedit

import android.graphics.Bitmap
import com.calnonex.component.staticedit.view.StaticModelCellView

internal suspend fun InputBitmapLoadJob(
    component: StaticEditComponentImpl,
    currentModelCellView: StaticModelCellView,
): Bitmap? {
    return StaticElementLayoutUtil.loadStaticBitmap(component.context, currentModelCellView.staticElement.localImageTargetPath)
}
