/*
 * Adds a dynamic text layer to a template, then passes the layer to addDyTextLayerCoroutine on the
 * main thread. With a source path it first copies files, then updates layout, trigger and compose
 * data; otherwise addLayerInIo builds the layer from dyConfig.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.bean.Layout
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.RealAddDyTextLayerCoroutine(
    srcPath: String?,
    config: IStaticEditConfig,
    configEditor: StaticEditor,
    newTextLayerId: String,
    relativePath: String,
    dyConfig: IDynamicTextConfig,
    targetPath: String,
    isAsset: Boolean,
    text: String,
    layoutBean: Layout?,
    block: () -> Unit
) {
    if (!srcPath.isNullOrEmpty()) {
        val coroutineScope = this
        val copyJob = coroutineScope.async { copyJobCoroutine(configEditor, config, srcPath, targetPath, isAsset) }
        // Awaited before any layer update, so the layout never refers to files that are not yet
        // copied.
        copyJob.await()
        // Started before the trigger work and awaited after it, so the two may run at the same
        // time.
        val updateLayoutJob = coroutineScope.async { configEditor.addTextLayer(newTextLayerId, relativePath, text) }
        // Trigger and compose data are only updated when the template ships a trigger.json
        if (File(config.rootPath + "/trigger.json").exists()) {
            val updateTriggerJob = coroutineScope.async { configEditor.removeSynchronizer(newTextLayerId) }
            // Waits on the result of removeSynchronizer, so the layer path is updated only after
            // the synchronizer is removed.
            val updateComposeJob = coroutineScope.async { configEditor.updateLayerPath(updateTriggerJob.await(), relativePath) }
            updateComposeJob.await()
        }
        val layerBean = updateLayoutJob.await()
        // A null bean is not added; if layoutBean is null, the bean still gets its path but is
        // added to no layers list.
        layerBean?.also {
            it.path = relativePath
            layoutBean?.layers?.add(it)
        }
        withContext(Dispatchers.Main) {
            addDyTextLayerCoroutine(configEditor, layerBean, newTextLayerId, config, dyConfig, block)
        }
    } else {
        val layerBean = configEditor.addLayerInIo(newTextLayerId, relativePath, dyConfig)
        withContext(Dispatchers.Main) {
            addDyTextLayerCoroutine(configEditor, layerBean, newTextLayerId, config, dyConfig, block)
        }
    }
}
