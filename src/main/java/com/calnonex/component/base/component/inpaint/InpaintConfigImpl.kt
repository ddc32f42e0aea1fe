/*
 * Holds fixed constructor values and returns them unchanged through the InpaintConfig getters.
 */
package com.calnonex.component.base.component.inpaint

import android.content.Context

/**
 * Every value is set once here, so changing any of them needs a new instance.
 */
class InpaintConfigImpl(private val context: Context,
             private val width: Int,
             private val height: Int,
                        private val rotation: Int,
                        private val scale: Float,
) : InpaintConfig{
    override fun getContext(): Context {
        return context
    }

    override fun getWidth(): Int {
        return width
    }

    override fun getRotation(): Int {
        return rotation
    }

    override fun getScale(): Float {
        return scale
    }
}
