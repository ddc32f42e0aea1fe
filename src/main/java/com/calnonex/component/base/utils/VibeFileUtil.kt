package com.calnonex.component.base.utils

import android.content.Context
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Reads and writes the text files of templates and resources: a path that names no file is read
 * from the app's assets. Templates may be flagged as encrypted; no decoder exists here, so the
 * flag is carried along and plain files are read and written as they are.
 */
object VibeFileUtil {

    @JvmStatic
    fun openStreamBuffered(context: Context?, path: String, encrypted: Boolean): InputStream? {
        val file = File(path)
        return try {
            if (file.isFile) BufferedInputStream(FileInputStream(file))
            else context?.assets?.open(path.removePrefix("/"))?.let { BufferedInputStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun readAssetOrFileText(context: Context?, path: String, decrypt: Boolean): String? =
        openStreamBuffered(context, path, decrypt)?.use { String(it.readBytes(), Charsets.UTF_8) }

    @JvmStatic
    fun readText(context: Context?, path: String): String? = readAssetOrFileText(context, path, false)

    @JvmStatic
    fun writeText(text: String, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    @JvmStatic
    fun writeTextBuffered(text: String, path: String, encrypt: Boolean) {
        File(path).parentFile?.mkdirs()
        File(path).bufferedWriter().use { it.write(text) }
    }

    @JvmStatic
    fun createDirectory(path: String?): Boolean = path != null && (File(path).isDirectory || File(path).mkdirs())

    /** Copies an asset folder, or one asset file, to a folder or file of the app. */
    @JvmStatic
    fun copyAssetDir(context: Context?, assetPath: String, targetPath: String) {
        val assets = context?.assets ?: return
        val children = assets.list(assetPath)
        if (children.isNullOrEmpty()) {
            File(targetPath).parentFile?.mkdirs()
            assets.open(assetPath).use { input -> File(targetPath).outputStream().use { input.copyTo(it) } }
        } else {
            File(targetPath).mkdirs()
            children.forEach { copyAssetDir(context, "$assetPath/$it", "$targetPath/$it") }
        }
    }

    /** Copies a file or folder into a folder. */
    @JvmStatic
    fun copyPath(srcPath: String, targetDir: String) {
        val src = File(srcPath)
        if (src.exists()) src.copyRecursively(File(targetDir, src.name), true)
    }

    @JvmStatic
    fun buildTempPath(context: Context, ext: String, time: Long): String =
        "${context.cacheDir.absolutePath}/$time$ext"

    @JvmStatic
    fun deleteDirContents(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    @JvmStatic
    fun deleteFileRecursively(file: File): Boolean = file.deleteRecursively()
}
