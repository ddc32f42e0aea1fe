package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * 复制文字图层数据方法
 * @receiver CoroutineScope
 * @param editor StaticEditor
 * @param isAsset Boolean
 * @param config IStaticEditConfig
 * @param srcPath String
 * @param targetPath String
 * @param finishBlock Function1<Boolean, Unit>?
 */
internal suspend fun CoroutineScope.copyTextLayerDataAsync(
    editor: StaticEditor,
    isAsset: Boolean,
    config: IStaticEditConfig,
    srcPath: String,
    targetPath: String,
    finishBlock: ((Boolean) -> Unit)?
) {
    // Awaited at once, so the copy finishes before the callback runs; the async adds no
    // parallelism.
    async {
        copyLayerDataJob(editor, isAsset, config, srcPath, targetPath)
    }.await()
    // The callback runs on the main thread, so it may touch UI.
    withContext(Dispatchers.Main) {
        copyTextLayerFinishJob(finishBlock)
    }
}
