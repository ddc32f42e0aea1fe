/*
 * Carries the onePixelView host and a decrypt flag that defaults to true.
 */
package com.calnonex.filter.component

import android.view.ViewGroup
import com.calnonex.component.base.component.filter.FilterConfigurable
import com.calnonex.component.base.component.pixel.PixelViewHolder

class FilterConfig(override var onePixelView: ViewGroup?, override var needDecrypt: Boolean = true) : FilterConfigurable, PixelViewHolder
