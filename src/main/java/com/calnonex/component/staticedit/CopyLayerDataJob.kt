/*
 * Copies layer data from srcPath to targetPath, choosing the copy method by isAsset.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.utils.VibeFileUtil

/**
 * 复制资源任务方法体
 */
internal suspend fun copyLayerDataJob(
    editor: StaticEditor,
    isAsset: Boolean,
    config: IStaticEditConfig,
    srcPath: String,
    targetPath: String
) {
    // Asset sources go through VibeFileUtil with the application context; other paths use the
    // editor's own file copy.
    if (isAsset)
        VibeFileUtil.copyAssetDir(config.context.applicationContext, srcPath, targetPath)
    else
        editor.copyFile(srcPath, targetPath)
}
