/*
 * Receives the zero-based index of each font page whose download batch finished.
 */
package com.rendalia.selfie.mv.utils.reshelper.font

interface PageIndexListener{
    fun onPageIndex(pageIndex: Int)
}
