package com.calnonex.component.staticedit.bean

import android.graphics.Bitmap

/** What a style (ST) edit gave besides its picture: the source it ran on, its segment and the algorithm's name. */
class STResultData(
    val sourceBitmap: Bitmap? = null,
    val segmentBitmap: Bitmap? = null,
    val algoName: String? = null
)
