/*
 * Builds a story description from the model root view's cells, saves it with its thumbnail, music
 * and local images into a story folder, and reads it back. buildStoryConfig or
 * buildStoryConfigWithoutRefs collects one static element per cell and sets the template id.
 * saveStory then copies the template directory into the target folder. It points every root path
 * at that folder while assets are copied and the JSON is written, then restores the original root
 * path. All serialization and parsing use the Gson from createGson, so the interface types resolve
 * through the registered type adapters.
 */
package com.calnonex.component.staticedit.extension

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.cydelor.common.utils.ArchiveUtils
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.sticker.IStickerConfig
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.BitmapUtils
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.StaticEditComponentImpl
import com.calnonex.component.staticedit.bean.StoryStaticEditConfig
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.LayerTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintDetailTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticConstraintTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StaticElementTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.StoryStaticEditConfigTypeAdapter
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 封装并保存模板信息

fun StaticEditComponentImpl.buildStoryConfig(): IStoryConfig? {
    // Returns null only when there is no model root view. Otherwise a config is always built; if
    // configOrNull is null, rootPath and templateId are left unset.
    if (modelRootView == null) {
        return null
    }
    // refreshCells runs before modelCells is read, so the elements reflect the cells after that
    // refresh. Each cell contributes one element, in list order.
    modelRootView!!.refreshCells()
    val cells = modelRootView!!.modelCells
    val staticElements: MutableList<IStaticElement> = ArrayList()
    for (cell in cells) {
        staticElements.add(cell.getStaticElement())
    }
    val storyConfig: IStoryConfig = StoryStaticEditConfig()
    storyConfig.elements = staticElements
    storyConfig.bgColor = cellIndex
    configOrNull?.let {
        storyConfig.rootPath = it.rootPath
        // A story reopened from My Story keeps the template id from its own saved JSON at
        // staticEditStoryPath, parsed with the same Gson setup used for writing. A fresh template
        // takes templateId directly from the config.
        if (it.isFromMyStory) {
            val jsonConfig: String? =
                VibeFileUtil.readText(it.context.applicationContext, it.staticEditStoryPath)
            storyConfig.templateId = createGson().fromJson(jsonConfig, IStoryConfig::class.java).templateId
        } else {
            storyConfig.templateId = it.templateId
        }

    }



    return storyConfig
}

/**
 * Works like buildStoryConfig, except that cells whose layer id contains "_ref" are skipped. A
 * layer "photo_ref" produces no element, while "photo" does.
 */
fun StaticEditComponentImpl.buildStoryConfigWithoutRefs(): IStoryConfig? {
    if (modelRootView == null) {
        return null
    }
    modelRootView!!.refreshCells()
    val cells = modelRootView!!.modelCells
    val staticElements: MutableList<IStaticElement> = ArrayList()
    for (cell in cells) {
        if (cell.getLayerId().contains("_ref")) continue
        staticElements.add(cell.getStaticElement())
    }
    val storyConfig: IStoryConfig = StoryStaticEditConfig()
    storyConfig.elements = staticElements
    storyConfig.bgColor = cellIndex
    configOrNull?.let {
        storyConfig.rootPath = it.rootPath
        if (it.isFromMyStory) {
            val jsonConfig: String? =
                VibeFileUtil.readText(it.context.applicationContext, it.staticEditStoryPath)
            storyConfig.templateId = createGson().fromJson(jsonConfig, IStoryConfig::class.java).templateId
        } else {
            storyConfig.templateId = it.templateId
        }

    }



    return storyConfig
}

/**
 * Returns the written JSON text on success. Returns null when either argument is null or the
 * thumbnail was not saved. IOException from the copies or the write propagates to the caller.
 */
@Throws(IOException::class)
fun StaticEditComponentImpl.saveStory(storyFolder: String?, storyConfig: IStoryConfig?): String? {
    storyFolder?.let {
        storyConfig?.let {
            val configPath =
                storyFolder + File.separator + "my_story.json"
            val thumbnailPath =
                storyFolder + File.separator + "template_thumb.jpg"
            val musicFile =
                storyFolder + File.separator + "template.aac"
            // jsonPath keeps the new my_story.json path after returning, unlike rootPath, which is
            // restored.
            storyConfig.jsonPath = configPath
            val storyFolderFile = File(storyFolder)
            if (!storyFolderFile.exists()) {
                storyFolderFile.mkdirs()
            }
            // Throws NullPointerException if rootPath was never set, for example when configOrNull was
            // null during building.
            val originalDirPath = storyConfig.rootPath!!
            // The whole original template directory is copied first, so the later asset copies and
            // the JSON land beside the template's own files.
            copyFilesOrThrow(originalDirPath, storyFolder)
            //备份原始地址
            val originalFolder = storyConfig.rootPath

            // While assets are copied and the JSON is serialized, the config and every element
            // point at storyFolder, so the written JSON records storyFolder as its root.
            storyConfig.rootPath = storyFolder
            val list = storyConfig.elements
            list?.forEach { staticElement: IStaticElement ->
                staticElement.rootPath = storyFolder
            }
            val thumbnailSaved = saveThumbnail(thumbnailPath, storyConfig)
            val musicCopied = copyMusicFile(musicFile, storyConfig)
            val imagesCopied = copyLocalImages(storyFolder, storyConfig)
            // copyMusicFile and copyLocalImages return true in every case, so only a missing or
            // recycled thumbnail bitmap leads to the null branch.
            if (thumbnailSaved && musicCopied && imagesCopied) {
                val jsonResult = writeStoryJson(configPath, storyConfig)
                //恢复原始文件夹地址
                storyConfig.rootPath = originalFolder
                storyConfig.elements?.forEach { staticElement: IStaticElement ->
                    staticElement.rootPath = originalFolder
                }
                return jsonResult
            } else {
                storyConfig.rootPath = originalFolder
                storyConfig.elements?.forEach { staticElement: IStaticElement ->
                    staticElement.rootPath = originalFolder
                }
                return null
            }


        }

    }
    return null
}


/**
 * Returns false when there is no thumbnail bitmap or it is recycled. On success it records
 * thumbnailPath in the config, so the path becomes part of the written JSON.
 */
private fun saveThumbnail(
    thumbnailPath: String,
    storyConfig: IStoryConfig
): Boolean {
    storyConfig.thumbBitmap?.let { bitmap ->
        return if (bitmap.isRecycled) {
            false
        } else {
            BitmapUtils.saveAsPng(
                bitmap,
                thumbnailPath
            )
            storyConfig.thumbnailPath = thumbnailPath
            true
        }
    }
    return false
}

/**
 * 音乐信息
 */
private fun StaticEditComponentImpl.copyMusicFile(musicFile: String, storyConfig: IStoryConfig): Boolean {
    // A music path is copied only when its text up to the first slash starts with "files" and the
    // file exists. For example, "files/music/a.aac" gives rule "files/" and is copied to
    // musicFile, and filePath is rewritten to that copy. "/sdcard/a.aac" gives rule "/" and keeps
    // its original path.
    val musicConfig = storyConfig.musicConfig
    if (musicConfig != null) {
        val musicFilePath = musicConfig.filePath
        if (!musicFilePath.isNullOrEmpty()) {
            if (musicFilePath.contains("/")) {
                val rule = musicFilePath.substring(0, musicFilePath.indexOf("/") + 1)
                if (rule.startsWith("files") && rule.contains("/") && !TextUtils.isEmpty(
                        musicConfig.filePath
                    ) &&
                    File(musicConfig.filePath!!).exists()
                ) {
                    ArchiveUtils.copyFile(musicConfig.filePath, musicFile)
                    musicConfig.filePath = musicFile
                }
            }
        }
    }
    return true
}


/**
 * Each element whose local image directory starts with "files/edit/" is copied into root under its
 * bare file name, and its path is rewritten. For example, "files/edit/x/a.png" becomes root/a.png.
 * Other paths are left untouched.
 */
private fun StaticEditComponentImpl.copyLocalImages(root: String, storyConfig: IStoryConfig): Boolean {
    storyConfig.elements?.let { staticElements ->
        for (staticElement in staticElements) {
            val localImagePath = staticElement.localImageTargetPath
            if (null != localImagePath) {
                // For "a/b.png", rule is "a/" and realFileName is "b.png". With no "/", lastIndexOf
                // gives -1, so rule is empty and realFileName is the whole path.
                val rule = localImagePath.substring(0, localImagePath.lastIndexOf("/") + 1)
                val realFileName = localImagePath.substring(localImagePath.lastIndexOf("/") + 1)
                if (rule.startsWith("files/edit/") && rule.contains("/")) {
                    val path = root + File.separator + realFileName
                    ArchiveUtils.copyFile(localImagePath, path)
                    staticElement.localImageTargetPath = path
                }
            }
        }
    }
    return true
}

/**
 * Reads the saved story JSON on the IO dispatcher and parses it with createGson. A
 * JsonParseException, which includes Gson's syntax errors, is printed and turned into null; other
 * exceptions propagate.
 */
suspend fun StaticEditComponentImpl.parseMyStoryConfig(
    config: IStaticEditConfig
): IStoryConfig? {
    return withContext(Dispatchers.IO) {
        val gson: Gson = createGson()
        val myStoryJsonStr = VibeFileUtil.readText(
            config.context.applicationContext, config.staticEditStoryPath
        )
        try {
            gson.fromJson(myStoryJsonStr, IStoryConfig::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
            null
        }
    }
}

/**
 * serializeSpecialFloatingPointValues lets NaN and infinite values be written instead of making
 * Gson throw. The text, sticker and music adapters are created by class name through loadClass and
 * newInstance, with no compile-time reference to their types. Every call makes a new builder and
 * new adapter instances.
 */
fun StaticEditComponentImpl.createGson(): Gson {
    return GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .registerTypeAdapter(IStoryConfig::class.java, StoryStaticEditConfigTypeAdapter())
        .registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        .registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        .registerTypeAdapter(ILayer::class.java, LayerTypeAdapter())
        .registerTypeAdapter(
            IStaticConstraintDetail::class.java,
            StaticConstraintDetailTypeAdapter()
        )
        .registerTypeAdapter(IStaticConstraint::class.java, StaticConstraintTypeAdapter())
        .registerTypeAdapter(IStaticElement::class.java, StaticElementTypeAdapter())
        .registerTypeAdapter(
            IDynamicTextConfig::class.java,
            loadClass("com.calnonex.text.component.typeadapter.DynamicTextTypeAdapter").newInstance()
        )
        .registerTypeAdapter(
            IStickerConfig::class.java,
            loadClass("com.calnonex.sticker.component.StickerTypeAdapter").newInstance()
        )
        .registerTypeAdapter(
            IMusicConfig::class.java,
            loadClass("com.calnonex.music.component.typeadapter.MusicConfigTypeAdapter").newInstance()
        ).create()
}

/**
 * Serializes the whole config, writes it to configPath and returns the same string, which
 * saveStory passes back to its caller.
 */
private fun StaticEditComponentImpl.writeStoryJson(configPath: String, storyConfig: IStoryConfig): String {
    val gson: Gson = createGson()
    val jsonConfig = gson.toJson(storyConfig)
    ArchiveUtils.writeText(configPath, jsonConfig)
    return jsonConfig
}
