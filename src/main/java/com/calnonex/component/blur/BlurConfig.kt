/*
 * Holds the context, mask and background bitmaps, and mask colour used to configure blur editing.
 */
package com.calnonex.component.blur

import android.content.Context
import android.graphics.Bitmap
import com.calnonex.component.base.component.blur.ComponentConfig

class BlurConfig(
    var context: Context,
    override var maskBitmap: Bitmap,
    override var bgBitmap: Bitmap,
    var maskColor: Int
) : ComponentConfig
