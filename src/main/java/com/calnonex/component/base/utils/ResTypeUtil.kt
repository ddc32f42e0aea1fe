package com.calnonex.component.base.utils

/** The resTypeId query value of the resource server: the ids joined by commas. */
object ResTypeUtil {
    @JvmStatic
    fun toLobTypeIds(resTypeIds: List<Int>): String = resTypeIds.joinToString(",")
}
