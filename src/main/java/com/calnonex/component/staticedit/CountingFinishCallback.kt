package com.calnonex.component.staticedit

import com.cydelor.common.utils.Logger

// Calls finishBlock once the pending count drops to zero.
internal fun CountingFinishCallback(count: IntArray, finishBlock: (() -> Unit)?): (String, String) -> Unit {
    // count is a shared one-element array; each call decrements it, so finishBlock runs on the
    // call that reaches zero.
    return { resultPath, name ->
        if (--count[0] == 0) {
            Logger.d("count", "async:finishBlock")
            finishBlock?.invoke()
        }
    }
}
