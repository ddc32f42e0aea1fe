/*
 * Holds a replaceable pixel view group and a read-only needDecrypt flag.
 */
package com.calnonex.component.base.component.pixel

import android.view.ViewGroup

interface PixelViewHolder {

    var onePixelView: ViewGroup?

    val needDecrypt: Boolean
}
