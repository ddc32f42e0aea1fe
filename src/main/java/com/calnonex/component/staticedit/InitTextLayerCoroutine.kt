/*
 * Prepares text layers for a story template. An IO pass runs first. Then each config without a
 * layerId gets its own resource folder, layout layer, trigger and compose entry. Configs are
 * changed only after their layer is collected. The collected layers go to finishBlock on the
 * editor's own scope.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.ComposeBean
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 初始化文本相关 layer
 */
internal suspend fun CoroutineScope.initTextLayerCoroutine(
    staticEditConfig: IStoryConfig?,
    layoutBean: Layout?,
    staticEditor: StaticEditor,
    composeBean: ComposeBean?,
    config: IStaticEditConfig,
    finishBlock: (MutableList<Layer>) -> Unit
) {
    val layers = CopyOnWriteArrayList<Layer>()
    val hasDyTextConfig =
        staticEditConfig?.dynamicTextConfigs?.find { it.layerId.isNullOrEmpty() } != null
    // 如果 layer 中有 text 和 dyText 才处理动态文本
    val hasTextOrDyTextInLayer =
        layoutBean?.layers?.filter { it.type == "text" || it.type == "dyText" }
    // Holds the text and dyText layers, not a flag; the IO pass runs only when some config lacks a
    // layerId and this list is non-empty.
    if (hasDyTextConfig && !hasTextOrDyTextInLayer.isNullOrEmpty()) {
        // withContext suspends until the IO pass ends, and it runs before the loop below assigns
        // layerIds to the configs.
        withContext(Dispatchers.IO) {
            initMyStoryTextLayerJob(
                staticEditor,
                composeBean,
                config,
                layoutBean,
                hasTextOrDyTextInLayer
            )
        }
    }
    // The !! throws if no text component is returned, which aborts the whole function.
    val textComponent = ComponentFactory.instance.getTextComponent()!!
    val dynamicTextAssetsPath = textComponent.getSourcePath()
    val needDecrypt = textComponent.getNeedDecrypt()
    // 处理老版本文字
    staticEditConfig?.dynamicTextConfigs?.forEachIndexed { index, item ->
        // 没有 layerId 说明是老版本的数据, 兼容以前的版本
        if (item.layerId.isNullOrEmpty() && !dynamicTextAssetsPath.isNullOrEmpty()) {
            // 自动生成一个 layerId, 以 2000 为前缀
            val newTextLayerId = "2000$index"
            // 新添加的 layer 的路径名
            val newTextLayerPath =
                "text_$newTextLayerId"
            // 每个文字的资源放到各自的目录下
            val textDir = "${config.rootPath}/${newTextLayerPath}"
            // Ids use the index in the whole config list: configs [with id, without id] give
            // layerId "20001", path "text_20001" and effectPath rootPath/text_20001/data.json.
            item.effectPath = "${textDir}/data.json"
            item.effectName = item.effectPath
            // 资源路径的最后一段
            val suffixPath =
                dynamicTextAssetsPath.substringAfterLast("/")
            // 复制资源文件到 textDir
            async {
                // Awaited at once, so the copy finishes before the layout, trigger and compose
                // updates start.
                staticEditor.CopyJobCoroutine(
                    config,
                    dynamicTextAssetsPath,
                    textDir,
                    suffixPath
                )
            }.await()
            // 更新 layout, 得到新的 Layer
            val updateLayerJob = async {
                staticEditor.UpdateLayoutJobCoroutine(
                    newTextLayerId,
                    newTextLayerPath, item
                )
            }
            // 更新 trigger
            val updateTriggerActionJob = async {
                staticEditor.UpdateTriggerJobCoroutine(
                    newTextLayerId
                )
            }
            // 更新 compose
            async {
                staticEditor.UpdateComposeJobCoroutine(
                    updateTriggerActionJob,
                    newTextLayerPath
                )
            }.apply {
                // The layer update is awaited before the compose job is awaited, and a non-null
                // layer gets the folder name as its path before being collected.
                updateLayerJob.await()?.apply {
                    path = newTextLayerPath
                    layers.add(this)
                }
                await()
            }
            item.needDecrypt = needDecrypt
            item.layerId = newTextLayerId
            // 老版本的数据需要将 textSize 转成百分比模式
            item.textSize = item.textSize / item.parentWidth
            item.resPath = textDir
            // 标记为老版本的文字
            item.isOldMyStory = true
        }
    }
    // If the editor's scope is null, finishBlock never runs; otherwise it runs in a launched
    // coroutine, so this function may return first.
    staticEditor.coroutineScope?.launch {
        finishBlock(layers)
    }
}
