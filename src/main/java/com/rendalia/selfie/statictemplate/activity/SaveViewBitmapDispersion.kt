/*
 * Writes a rendered bitmap to the activity's save path, creating missing parent directories first.
 * It then recycles the bitmap and finishes the save on the main thread.
 */
package com.rendalia.selfie.statictemplate.activity

import android.graphics.Bitmap
import com.calnonex.component.base.utils.BitmapUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.saveViewBitmapDispersion(
    activity: StEffectEditorActivity, result: Bitmap
) {
    StEffectEditorActivity.getSavePath(activity).run {
        val parent = File(this)
        if (!parent.exists()) {
            parent.parentFile?.mkdirs()
        }
        BitmapUtil.saveBitmap(result, this)
    }
    // The bitmap is recycled right after writing, so the caller must not use result afterwards.
    result.recycle()
    launch(Dispatchers.Main) { finishDispersionSave(activity) }
}
