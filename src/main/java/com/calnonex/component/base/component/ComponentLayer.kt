/*
 * Contract for an editable layer with selection callbacks; attachView has an empty default, so
 * implementers may skip it.
 */
package com.calnonex.component.base.component

import android.view.View
import android.view.ViewGroup

interface ComponentLayer {

    val layerId: String

    val rootPath: String

    var viewType: String

    fun isReady(): Boolean

    fun onSelected()

    fun onDeselected()

    fun isEditable(): Boolean

    fun attachView(view: View, params: ViewGroup.LayoutParams?) {}
}
