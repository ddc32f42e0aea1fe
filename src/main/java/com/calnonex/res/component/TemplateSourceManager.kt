/*
 * Resolves template resources on internal storage under two roots set by initialize:
 * files/download/<type>/ for downloaded items and files/assets/<type>/ for bundled ones.
 * initialize must run before any path method, because both roots are lateinit and reading them
 * earlier throws. listResources walks one assets type directory and turns each entry into a
 * LocalResource through loadLocalResource, while copyAssets copies the APK asset tree into
 * storage. The remaining lookups join a root, a type id and a name, and return null when nothing
 * is there. Paths and context live in the companion and are shared by the single instance.
 */
package com.calnonex.res.component

import android.content.Context
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceState
import com.calnonex.component.base.component.res.bean.ResType
import com.calnonex.component.base.utils.VibeFileUtil
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream

class TemplateSourceManager private constructor() {
    private val tag = "TemplateSourceManager"

    companion object {
        private val instance = TemplateSourceManagerHolder.getInstance()
        private val resourceStates: MutableMap<String, ResourceState> = LinkedHashMap()

        private val resourceNames = mutableListOf<String>()

        /**
         * 全局Application context
         */
        private var applicationContext: Context? = null

        /**
         * 资源目录绝对路径
         */
        lateinit var downloadRootPath: String
        lateinit var assetsRootPath: String

        fun getInstance(): TemplateSourceManager {
            return instance
        }
    }

    private object TemplateSourceManagerHolder {
        private val instance_ = TemplateSourceManager()
        fun getInstance(): TemplateSourceManager {
            return instance_
        }
    }

    fun initialize(appContext: Context) {
        applicationContext = appContext.applicationContext
        // Both roots end in a slash, so type 3 and name "a" join to files/assets/3/a with no extra
        // separator.
        downloadRootPath = "${appContext.filesDir.absolutePath}/download/"
        assetsRootPath = "${appContext.filesDir.absolutePath}/assets/"

    }

    fun listResources(resType: Int): List<LocalResource> {
        var list = arrayListOf<LocalResource>()

        val file = File("$assetsRootPath$resType/")
        // A missing, unlistable or empty directory gives an empty list, not null.
        if (!file.exists() || !file.isDirectory || file.listFiles() == null || file.listFiles()!!.isEmpty()) {
            return list
        }
        for (child in file.listFiles()!!) {
            val fileName = child.name
            // Entries that loadLocalResource rejects, such as .json files or empty directories,
            // are left out of the list.
            val resource = loadLocalResource(resType, fileName)
            if (resource != null) {
                list.add(resource)
            }
        }

        return list
    }

    fun getResourcePath(resType: Int, fileName: String): String {
        return "$assetsRootPath$resType/$fileName"
    }

    fun loadLocalResource(resType: Int, resName: String): LocalResource? {
        val file = File("${assetsRootPath}${resType}/$resName")
        if (!file.exists()) {
            return null
        }
        // A .json entry returns null even when it exists, so it never becomes a LocalResource.
        if (file.name.endsWith(".json")) {
            return null
        } else {
            if (file.isDirectory && (file.listFiles() == null || file.listFiles()!!.isEmpty())) {
                return null
            }
            var thumb = ""
            if (file.isDirectory) {
                file.listFiles()?.forEach {
                    val childFileName = it.name
                    // Any child whose name contains "thumb" matches; if several do, the last one
                    // listed becomes the thumbnail.
                    if (childFileName.contains("thumb")) {
                        thumb = it.absolutePath
                    }
                }
            }
            var resShowName = file.name
            //字体资源进行特殊处理
            if (resType == ResType.FONT.id) {
                // Only text before the first dot is kept, so "Roboto.ttf" shows as "Roboto" and
                // "a.b.ttf" as "a".
                resShowName = resShowName.substringBefore(".")
            }
            // The same display name goes under both "en" and "cn", and the object is stored as its
            // JSON string.
            var showNameJo = JSONObject()
            showNameJo.put("en", resShowName)
            showNameJo.put("cn", resShowName)
            var localResource = LocalResource()
            localResource.resTypeId = resType
            localResource.resShowName = showNameJo.toString()
            localResource.path = file.absolutePath
            localResource.v1PreviewUrl = thumb
            return localResource
        }
    }

    fun copyAssets(context: Context, oldPath: String, newPath: String) {
        try {
            val fileNames = context.assets.list(oldPath)
            // AssetManager.list returns an empty array for a file, so an empty result is copied as
            // a single file; otherwise the path is a directory and each child is copied
            // recursively.
            if (fileNames!!.isEmpty()) {
                val `is` = context.assets.open(oldPath)
                val fos = FileOutputStream(File(newPath))
                val buffer = ByteArray(1024)
                var byteCount = 0
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while (`is`.read(buffer).also { byteCount = it } != -1) {
                    fos.write(buffer, 0, byteCount)
                }
                fos.flush()
                `is`.close()
                fos.close()
            } else {
                val file = File(newPath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                for (fileName in fileNames) {
                    copyAssets(context, "$oldPath/$fileName", "$newPath/$fileName")
                }
            }
        } catch (e: Exception) {
            // A failure is only printed, and files already copied stay in place.
            e.printStackTrace()
        }
    }


    fun getDownloadPath(context: Context, resType: Int, resName: String): String? {
        val file = File("$downloadRootPath$resType/$resName")
        if (file.exists()) {
            // Directories get a trailing separator, so a caller can append a child file name
            // directly.
            return if (file.isDirectory) file.absolutePath + File.separator else file.absolutePath
        }
        return null
    }


    fun findResourceFile(context: Context, resType: Int, resName: String): String? {
        val directory = File("$downloadRootPath$resType")
        if (directory.exists() && directory.isDirectory) {
            val resourceFile = directory.listFiles()?.find {
                // Compares names without their last extension, so "logo.png" matches "logo"; the
                // first match in listing order is returned.
                it.name.substringBeforeLast(".") == resName
            }
            return resourceFile?.absolutePath
        }
        return null
    }

    fun getAssetsResourcePath(context: Context, resType: Int, resName: String): String? {
        val file = File("$assetsRootPath$resType/$resName")
        if (file.exists()) {
            return if (file.isDirectory) file.absolutePath + File.separator else file.absolutePath
        }
        return null
    }

    fun listResourceNames(resType: Int): List<String>? {
        val file = File("$downloadRootPath$resType/")
        // Returns null when the type directory is missing, otherwise the names of its entries.
        return if (!file.exists() || !file.isDirectory) null else file.list()!!.toList()
    }

    fun saveTemplateJson(context: Context, json: String, resType: Int) {
        // Writes to files/<type>, outside both roots, replacing earlier JSON saved for the same
        // type.
        VibeFileUtil.writeText(json, "${context.filesDir}/$resType")
    }

}
