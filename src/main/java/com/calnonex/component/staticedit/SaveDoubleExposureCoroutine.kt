/*
 * Suspend callable that only runs the given finish callback and never suspends.
 */
package com.calnonex.component.staticedit

class SaveDoubleExposureCoroutine(private val finishBlock: () -> Unit) {
    suspend operator fun invoke() {
        finishBlock()
    }
}
