/*
 * Two entry points copy a resource from srcPath to targetPath through StaticEditor.copyResource,
 * always passing the application context.
 */
package com.calnonex.component.staticedit

import android.content.Context
import com.calnonex.component.base.component.static_edit.IStaticEditConfig

internal fun StaticEditor.CopyJobCoroutine(
    config: IStaticEditConfig,
    srcPath: String,
    targetPath: String,
    defaultEffect: String
) {
    // defaultEffect decides the asset flag: "effect/a" has no leading slash and counts as an
    // asset, while "/sdcard/a" does not.
    copyResource(
        config.context.applicationContext,
        srcPath,
        targetPath,
        !defaultEffect.startsWith("/")
    )
}

// 复制资源文件到 targetPath
internal suspend fun copyJobCoroutine(
    staticEditor: StaticEditor,
    config: IStaticEditConfig,
    srcPath: String,
    targetPath: String,
    isAsset: Boolean
) {
    // Unlike the extension above, the caller passes isAsset directly.
    val applicationContext: Context = config.context.applicationContext
    staticEditor.copyResource(applicationContext, srcPath, targetPath, isAsset)
}
