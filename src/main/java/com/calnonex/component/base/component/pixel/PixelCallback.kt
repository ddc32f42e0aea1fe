/*
 * Pixel callback where only apply must be implemented; the other three hooks default to doing
 * nothing.
 */
package com.calnonex.component.base.component.pixel

import com.calnonex.component.base.PointComponent

interface PixelCallback : PointComponent {

    fun initialized() {}

    fun begin() {}

    fun start() {}

    fun apply()

}
