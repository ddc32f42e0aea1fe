/*
 * Point-component callback that receives an alpha value and a float-array matrix.
 */
package com.calnonex.component.base.component.filter

import com.calnonex.component.base.PointComponent

interface FilterCallback : PointComponent {

    fun setAlpha(alpha: Int)

    fun setMatrix(matrix: FloatArray)
}
