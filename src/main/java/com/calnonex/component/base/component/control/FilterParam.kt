package com.calnonex.component.base.component.control

import android.graphics.Bitmap
import android.view.ViewGroup

/** Where a background effect renders, whether its resources are encrypted, and its source. */
open class FilterParam(val container: ViewGroup, val needDecrypt: Boolean, val source: Bitmap?)

/** The same parameters under the name the dispersion editor builds them with. */
typealias LayerFilterParam = FilterParam
