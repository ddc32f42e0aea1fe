package com.calnonex.component.base.component.pixel

import com.calnonex.component.base.PointComponent

/**
 * Callback that a pixel component receives through setCallback.
 */
interface PixelCallback : PointComponent {

    fun apply()


}
