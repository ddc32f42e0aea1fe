package com.calnonex.component.base.component.segment

import android.content.Context
import android.graphics.Bitmap

/** Edge-smoothing level of a cut-out mask. */
enum class KSizeLevel { NONE, LOW, MIDDLE, HIGH }

/** The brush view's colours and size, the segmentation server, and the mask's edge size. */
class SegmentConfig(
    val context: Context,
    var paintColor: Int,
    var coverColor: Int,
    var maskColor: Int,
    var paintSize: Float,
    var segmentHost: String?,
    var ksize: Int
) {
    /** Which segmentation the server runs. */
    var route: Int = 0

    fun setRoute(route: Int): SegmentConfig = apply { this.route = route }
}

/** Events of the brush view. */
interface SegmentListener {
    fun onInitialized() {}
    fun onStateChanged() {}
    fun onMaskShowStart() {}
    fun onMaskShowEnd() {}
    fun onEdited() {}
    fun onCleared() {}
    fun onSaved() {}
}
