/*
 * Converts dp to whole pixels using the system display density.
 */
package com.cydelor.advanceditor.util

import android.content.res.Resources

object DisplayUtils {
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncation rounds positive values: 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5.
        return (dp * density + 0.5f).toInt()
    }
}
