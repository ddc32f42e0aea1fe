package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig

private fun StaticEditor.CopyJobCoroutine(
    config: IStaticEditConfig,
    srcPath: String,
    targetPath: String,
    defaultEffect: String
) {
    // The last flag is true only when defaultEffect is not an absolute path beginning with "/".
    copyResource(
        config.context.applicationContext,
        srcPath,
        targetPath,
        !defaultEffect.startsWith("/")
    )
}
