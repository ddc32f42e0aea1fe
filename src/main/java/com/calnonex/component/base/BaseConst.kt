package com.calnonex.component.base

object BaseConst {
    /** Default edge of a segmentation input, in pixels. */
    const val DEFAULT_SIZE = 512
    const val DEFAULT_STYLE_ID = 0
    const val DEFAULT_MASK_COLOR = "#80FF0000"
}

/** Defaults of a layer's settings. */
object LayerInfo {
    const val DEFAULT_SIZE = BaseConst.DEFAULT_SIZE
}
