package com.calnonex.component.base.component.control

import android.graphics.Bitmap
import android.view.ViewGroup

/**
 * Where a background effect renders (dropped on release), whether its resources are encrypted, and
 * its source bitmap (recycled on release).
 */
open class FilterParam(var container: ViewGroup?, var encrypted: Boolean, var bitmap: Bitmap?)

/** The same parameters under the name the dispersion editor builds them with. */
typealias LayerFilterParam = FilterParam
