/*
 * Supplies the context, width, rotation and scale that configure an inpaint component.
 */
package com.calnonex.component.base.component.inpaint

import android.content.Context

interface InpaintConfig {
    fun getContext(): Context
    fun getWidth(): Int
    fun getRotation(): Int
    fun getScale(): Float
}
