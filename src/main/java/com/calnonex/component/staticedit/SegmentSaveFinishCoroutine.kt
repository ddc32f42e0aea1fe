/*
 * Invokes finishBlock when it is non-null and otherwise does nothing.
 */
package com.calnonex.component.staticedit

internal fun segmentSaveFinish(
    finishBlock: (() -> Unit)?
) {
    finishBlock?.invoke()
}
