/*
 * Reports a finished text layer deletion to the callback, always with true.
 */
package com.calnonex.component.staticedit

/**
 * 删除文字图层完成后二级任务
 */
internal suspend fun deleteDyTextFinishJob(finishBlock: (Boolean) -> Unit) {
    finishBlock(true)
}
