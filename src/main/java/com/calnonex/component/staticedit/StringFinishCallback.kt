/*
 * Adapts a nullable no-argument callback to a string callback that ignores its string.
 */
package com.calnonex.component.staticedit

internal fun StringFinishCallback(finishBlock: (() -> Unit)?) : (String) -> Unit{
    return {
        finishBlock?.invoke()
    }
}
