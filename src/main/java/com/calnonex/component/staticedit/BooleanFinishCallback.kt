/*
 * Wraps a nullable boolean callback, so a null callback becomes a no-op.
 */
package com.calnonex.component.staticedit

internal fun BooleanFinishCallback(finishBlock: ((Boolean) -> Unit)?): (Boolean) -> Unit =
    { finishBlock?.invoke(it) }
