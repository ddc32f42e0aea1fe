package com.calnonex.component.base.component.segment

import android.content.Context
import android.graphics.Bitmap

/** Edge-smoothing level of a cut-out mask. */
enum class KSizeLevel { NONE, LOW, MIDDLE, HIGH }

/** The brush view's settings. */
class SegmentConfig(
    val context: Context,
    var segmentHost: android.view.ViewGroup? = null,
    var paintColor: Int = 0,
    var coverColor: Int = 0,
    var maskColor: Int = 0,
    var paintSize: Float = 0f
) {
    var route: String? = null

    fun setRoute(route: String): SegmentConfig = apply { this.route = route }
}

/** Events of the brush view. */
interface SegmentListener {
    fun onInitialized() {}
    fun onStateChanged() {}
    fun onMaskShowStart() {}
    fun onMaskShowEnd() {}
    fun onEdited() {}
    fun onCleared() {}
    fun onSaved(bitmaps: Array<Bitmap?>) {}
}
