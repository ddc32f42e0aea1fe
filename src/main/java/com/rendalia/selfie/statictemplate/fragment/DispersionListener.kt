/*
 * Callbacks for item taps, back confirmation and applying the chosen index.
 */
package com.rendalia.selfie.statictemplate.fragment

interface DispersionListener {

    fun onConfirm()

    fun onItemSelected(index: Int)

    fun onApply(index: Int)
}
