/*
 * Restores a text effect's files on the IO dispatcher, then reports completion through
 * finishBlock.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.VibeFileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun RecoverTextEffectFileAsyncCoroutine(
    finishBlock: (Boolean) -> Unit,
    currentConfig: IDynamicTextConfig,
    configEditor: StaticEditor,
    destPath: String,
    srcPath: String
) {
    withContext(Dispatchers.IO) {
        // Old-style configs copy the text component's asset directory to destPath; all others add
        // a compose layer from srcPath.
        if (currentConfig.isOldMyStory) {
            val dyText = ComponentFactory.instance.getTextComponent()!!
            VibeFileUtil.copyAssetDir(configEditor.configOrNull?.context?.applicationContext, dyText.getSourcePath(), destPath)
        } else {
            configEditor.addComposeLayer(srcPath, destPath)
        }
    }
    // Always passes true once the IO work returns; an exception thrown there skips this call.
    finishBlock(true)
}
