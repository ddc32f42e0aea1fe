/*
 * Supplies default behaviour for a static editor: rewriting layout.json from the current cell
 * views, building content-hashed thumbnail paths, saving and composing bitmaps, and copying files
 * or directory trees. Implementations provide the context, configuration, root view and lookups.
 * The thumbDir getter lazily fills editDirPath, and every path builder and saveMaskBitmap depend
 * on it, so nothing is written until a context or an explicit editDirPath exists. Mask saving runs
 * from buildMaskThumbPath through saveTempBitmap into saveBitmap, which needs configOrNull and
 * picks PNG or JPEG from the path ending.
 */
package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import com.google.gson.GsonBuilder
import com.cydelor.common.utils.Logger
import com.cydelor.facesegment.FaceSegmentView
import com.calnonex.component.base.component.effect.EffectProcessor
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.base.utils.BitmapUtil
import com.calnonex.component.base.utils.FileUtils
import com.calnonex.component.base.utils.VibeFileUtil
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import com.calnonex.component.staticedit.param.EditParamStore
import com.calnonex.component.staticedit.view.StaticModelRootView
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

interface StaticEditOps {

    val editStateHolder: EffectProcessor?
    val callback: IStaticEditCallback?
    val coroutineScope: CoroutineScope?
    val editParam: EditParamStore?
    var editDirPath: String?
    val context: Context?
    val modelRootView: StaticModelRootView?
    val configOrNull: IStaticEditConfig?

    // 未设置时默认使用 filesDir 下的 edit 目录
    val thumbDir: String?
        get() {
            // The first read with a context stores filesDir/edit/ in editDirPath, so later reads
            // return that same value. The trailing slash matters because the path builders append
            // file names directly. With no context and no preset path, the result is null.
            if (this.editDirPath.isNullOrEmpty()) {
                context?.let {
                    this.editDirPath = it.filesDir.absolutePath + "/edit/"
                } ?: return null
            }
            return editDirPath
        }

    fun isReady() : Boolean

    /**
     * Reads layout.json under config.rootPath, decrypting it according to config.isDecryt. It then
     * rebuilds the layer list from the current cell layers followed by the dynamic text layers,
     * and writes the result back to the same file. The method returns without touching the file
     * when the config or the cells are missing.
     */
    fun syncLayoutJson() {
        val config = configOrNull ?: return
        val cells = modelRootView?.modelCells ?: return
        val layoutFile = config.rootPath + "/" + "layout.json"
        // The adapters are needed because the layer model holds interface types, and Gson cannot
        // create or serialize those from the declared interface type alone.
        val builder =
            GsonBuilder().also {
                it.registerTypeAdapter(
                    IRef::class.java,
                    RefTypeAdapter()
                )
                it.registerTypeAdapter(
                    IAction::class.java,
                    ActionTypeAdapter()
                )
                it.registerTypeAdapter(
                    ITextInfo::class.java,
                    TextInfoTypeAdapter()
                )
                it.registerTypeAdapter(
                    IProperty::class.java,
                    PropertyTypeAdapter()
                )
            }

        val oldJsonStr = VibeFileUtil.readAssetOrFileText(config.context.applicationContext, layoutFile, config.isDecryt)
        val layout = builder.create().fromJson(oldJsonStr, Layout::class.java)
        val newTextDataList = mutableListOf<Layer>()
        if(modelRootView?.dyTextViews?.isNotEmpty() == true){
            modelRootView?.dyTextViews!!.forEach { dyText ->
                val dyTextId = dyText?.layerId

                // A text view whose layerId has no layer in the file is skipped, so it is absent
                // from the rewritten layout.
                val layer =layout.layers.find { dyTextId == it.id } ?: return@forEach
                newTextDataList.add(layer)
            }
        }

        // This is the same list object as newTextDataList, not a copy.
        val oldStickerDataList = newTextDataList

        val newStickerDataList = mutableListOf<Layer>()
        cells.forEach { view ->
            val layer = view.layer

            when {
                // Layers whose id contains "_ref" are left out of the rewritten file. Every other
                // cell layer must really be a Layer, or the cast throws.
                layer.id.contains("_ref") -> { /*skip */ }
                else -> newStickerDataList.add(layer as Layer)
            }
        }
        // Text layers go after all cell layers. For example, cells [a, b_ref, c] and text [t] give
        // the layers [a, c, t].
        newStickerDataList.addAll(oldStickerDataList)
        // Clearing in place drops every original layer that neither a cell nor a text view still
        // refers to.
        layout.layers.clear()
        layout.layers.addAll(newStickerDataList)
        val newJsonStr = builder.create().toJson(layout, Layout::class.java)
        Logger.log("edit_param", "newJsonStr: $newJsonStr")
        VibeFileUtil.writeTextBuffered(newJsonStr, layoutFile, config.isDecryt)
    }

    /**
     * Saves the mask under a name taken from its MD5, so the same pixel content maps to the same
     * file and a second save is skipped. Returns null when no directory resolves or when saving
     * yields no path.
     */
    fun saveMaskBitmap(maskBitmap: Bitmap): String?{
        thumbDir ?: return null

        val path = buildMaskThumbPath(maskBitmap)
        // 使用缓存：如果文件已存在，直接复用
        return when {
            path.isNotEmpty() && File(path).exists() -> {
                Log.d("edit_param", "mask bmp has been saved before: $path")
                path
            }

            else -> {
                if (saveTempBitmap(maskBitmap, path).isEmpty()) null else path
            }
        }
    }

    /**
     * For example, r1, L2, fg and hash abc give <thumbDir>thumb_r1_L2_fg_source_abc.jpg, and the
     * .jpg ending makes saveBitmap write JPEG. Without a hash, the timestamp gives every call a
     * new name, so nothing is reused. Returns an empty string when there is no directory.
     */
    fun buildSourceThumbPath(resourceId: String, layerId: String, file: Bitmap, foregroundInfo: String): String {
        val thumbDir = thumbDir ?: return ""

        FileUtils.bitmapToMd5(file).let {
            return if (it != null && !it.isBlank()) {
                thumbDir + "thumb_" + resourceId + "_" + layerId + "_" + foregroundInfo + "_source_" + it + ".jpg"
            } else {
                thumbDir + "thumb_" + resourceId + "_" + layerId + "_" + foregroundInfo + "_source_" + System.currentTimeMillis() + ".jpg"
            }
        }
    }

    fun getCellViewViaLayerId(layerId: String): IStaticCellView?

    fun buildMaskThumbPath(maskBitmap: Bitmap): String{
        // The name holds only the mask hash, so one mask reuses a single file across resources and
        // layers. Returns an empty string when no directory resolves.
        val thumbDir = thumbDir ?: return ""

        val path: String
        val md5: String? = FileUtils.bitmapToMd5(maskBitmap)
        path = if (md5 != null && !md5.isBlank()) {
            thumbDir + "thumb_mask_" + md5 + ".png"
        } else {
            thumbDir + "thumb_mask_" + System.currentTimeMillis() + ".png"
        }
        return path
    }

    /**
     * segMode is joined to layerId with no separator, so r1, L2, seg and hash abc give
     * thumb_st_p2_1_r1_L2seg_abc.png. The timestamp fallback leaves segMode out.
     */
    fun buildStThumbPath(resourceId: String, layerId: String, maskBitmap: Bitmap, segMode: String): String{
        val thumbDir = thumbDir ?: return ""

        val path: String
        val md5: String? = FileUtils.bitmapToMd5(maskBitmap)
        path = if (md5 != null && !md5.isBlank()) {
            thumbDir + "thumb_st_p2_1_" + resourceId + "_" + layerId + segMode + "_" + md5 + ".png"
        } else {
            thumbDir + "thumb_st_p2_1_" + resourceId + "_" + layerId + System.currentTimeMillis() + ".png"
        }
        return path
    }

    /**
     * Uses the same naming as buildSourceThumbPath but with _mask_ and a .png ending, so
     * saveBitmap writes PNG. Without a directory it returns an empty string, never null.
     */
    fun buildLayerMaskThumbPath(resourceId: String, layerId: String, file: Bitmap, foregroundInfo: String): String?{
        val thumbDir = thumbDir ?: return ""

        val md5 = FileUtils.bitmapToMd5(file)
        return when {
            md5.isNullOrBlank() -> thumbDir + "thumb_" + resourceId + "_" + layerId + "_" + foregroundInfo + "_mask_" + System.currentTimeMillis() + ".png"
            else -> thumbDir + "thumb_" + resourceId + "_" + layerId + "_" + foregroundInfo + "_mask_" + md5 + ".png"
        }
    }

    /**
     * Maps 1 to DISK, 2 to TRIANGLE and 3 to HEXAGONAL. A null or any other value, such as 0 or 4,
     * falls through to HEART.
     */
    fun toBokehType(type: Int?): FaceSegmentView.BokehType{
        return if ((type == null) || type != 1) {
            if ((type == null) || type != 2) {
                if ((type == null) || type != 3) {
                    FaceSegmentView.BokehType.HEART
                } else {
                    FaceSegmentView.BokehType.HEXAGONAL
                }
            } else {
                FaceSegmentView.BokehType.TRIANGLE
            }
        } else {
            FaceSegmentView.BokehType.DISK
        }
    }

    /**
     * Stretches bitmap over the whole of bmp by drawing into bmp itself, so bmp must be mutable.
     * If either input is recycled, the other is returned unchanged; for example, a recycled
     * overlay returns bmp as it was.
     */
    fun overlayBitmap(bmp: Bitmap, bitmap: Bitmap?): Bitmap{
        if(bitmap == null || bitmap.isRecycled)
            return bmp
        if(bmp.isRecycled)
            return bitmap

        val canvas = Canvas(bmp)
        val targetRect = Rect(0, 0, bmp.width, bmp.height)
        val sourceRect = Rect(0, 0, bitmap.width, bitmap.height)
        if(!bitmap.isRecycled){
            canvas.drawBitmap(bitmap, sourceRect, targetRect, null)
        }
        return bmp
    }

    /**
     * Draws fg scaled to the size of bkg, then draws pngMask scaled the same way on top, all into
     * bkg, which is modified and returned. A recycled fg leaves bkg untouched and also skips the
     * mask.
     */
    fun composeBitmaps(
        bkg: Bitmap,
        fg: Bitmap,
        pngMask: Bitmap?
    ): Bitmap {
        val canvas = Canvas(bkg)
        val targetRect = Rect(0, 0, bkg.width, bkg.height)
        val sourceRect = Rect(0, 0, fg.width, fg.height)
        if (!fg.isRecycled) {
            canvas.drawBitmap(fg, sourceRect, targetRect, null)
            if (pngMask != null) {
                canvas.drawBitmap(pngMask, Rect(0, 0, pngMask.width, pngMask.height), targetRect, null)
            }
        }
        return bkg
    }

    fun getMaskBitmap(cellView: IStaticCellView): Bitmap? {
        val maskBitmapPath = cellView.maskBitmapPath
        // A null or empty maskBitmapPath returns null without calling the loader.
        return if (!TextUtils.isEmpty(maskBitmapPath)) BitmapLoader.loadBitmap(cellView.context, maskBitmapPath) else null
    }

    /**
     * Returns false only when the source path does not exist; true does not confirm that each file
     * was copied. A single file is copied into targetDir under its own name. Directories are
     * mirrored, and each subdirectory is created before the method recurses into it.
     */
    @Throws(IOException::class)
    fun copyFilesRecursively(sourceDir: String, targetDir: String): Boolean {
        val sourceFile = File(sourceDir)
        if (sourceFile.exists()) {
            if (sourceFile.isDirectory) {
                sourceFile.listFiles()!!.forEach {
                    println(it.name)
                    if (it.isFile) {
                        copyFile(sourceDir + File.separator + it.name, targetDir + File.separator + it.name)
                    } else if (it.isDirectory) {
                        ensureDirectory(targetDir + File.separator + it.name)
                        copyFilesRecursively(
                            sourceDir + File.separator + it.name,
                            targetDir + File.separator + it.name
                        )
                    }
                }
            } else if (sourceFile.isFile) {
                copyFile(sourceDir, targetDir + File.separator + sourceFile.name)
            }
            return true
        }
        return false
    }

    /**
     * Works like copyFilesRecursively, but a missing source throws FileNotFoundException with its
     * canonical path. Because copyFile runs with rethrow set, the first failed copy stops the
     * whole walk.
     */
    @Throws(IOException::class)
    fun copyFilesOrThrow(sourceDir: String, targetDir: String) {
        val sourceFile = File(sourceDir)
        if (!sourceFile.exists()) {
            throw FileNotFoundException("源文件不存在:${sourceFile.canonicalPath}")
        }
        if (sourceFile.isDirectory) {
            sourceFile.listFiles()!!.forEach {
                println(it.name)
                if (it.isFile) {
                    copyFile(sourceDir + File.separator + it.name, targetDir + File.separator + it.name, true)
                } else if (it.isDirectory) {
                    ensureDirectory(targetDir + File.separator + it.name)
                    copyFilesOrThrow(
                        sourceDir + File.separator + it.name,
                        targetDir + File.separator + it.name
                    )
                }
            }
        } else if (sourceFile.isFile) {
            copyFile(sourceDir, targetDir + File.separator + sourceFile.name, true)
        }
    }

    /**
     * mkdirs also creates any missing parents. An existing path, even one that is a file, is left
     * as it is.
     */
    @Throws(IOException::class)
    fun ensureDirectory(targetDir: String){
        val dir = File(targetDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    /**
     *  拷贝源文件到目标路径
     */
    fun copyFile(sourceDir: String, targetDir: String, rethrow: Boolean = false) {
        // The channels are kept here so the finally block can close whichever ones were opened
        // before a failure.
        var inChannel: FileChannel? = null
        var outChannel: FileChannel? = null
        try {
            // 源文件
            val input = FileInputStream(File(sourceDir)).channel.also { inChannel = it }
            // 目标文件
            val targetFile = File(targetDir)
            // The parent directories are created first because FileOutputStream cannot create
            // them. An existing target is overwritten, since the stream opens it truncated.
            if (!targetFile.exists()) {
                when {
                    targetFile.isDirectory -> targetFile.mkdirs()
                    else -> {
                        val parent = targetFile.parentFile
                        parent?.mkdirs()
                        targetFile.createNewFile()
                    }
                }
            }
            val out = FileOutputStream(File(targetDir)).channel.also { outChannel = it }

            // Copies in 2048-byte chunks. clear readies the buffer for reading, flip limits the
            // write to the bytes just read, and a read of 0 or -1 ends the loop.
            val buffer = ByteBuffer.allocate(2048)
            while (true) {
                buffer.clear()
                val eof = input.read(buffer) <= 0
                if (eof) {
                    break
                }
                buffer.flip()
                out.write(buffer)
            }
        } catch (e: Exception) {
            // Any failure is logged. Unless rethrow is set it is swallowed, so callers cannot tell
            // whether the copy succeeded.
            e.printStackTrace()
            if (rethrow) throw e
        } finally {
            inChannel?.close()
            outChannel?.close()
        }
    }

    /**
     * Marks the file for deletion when the virtual machine exits normally, then saves it. Returns
     * the saved path or an empty string.
     */
    fun saveTempBitmap(bitmap: Bitmap, path: String): String{
        File(path).deleteOnExit()
        return saveBitmap(path, bitmap)
    }

    fun saveBitmap(path: String, bitmap: Bitmap?): String{
        var newPath = ""
        // An empty path means nothing was saved, whether the bitmap is null or recycled or configOrNull
        // is not set.
        if(bitmap == null || bitmap.isRecycled || configOrNull == null){
            return newPath
        }
        // The format follows the path ending: png or PNG selects PNG, and anything else, including
        // a mixed-case Png, selects JPEG. An IOException or IllegalStateException leaves newPath
        // empty, the same result a bad bitmap gives.
        try {
            Log.d("edit_param", "start save bmp to: $path")
            newPath =
                when {
                    path.endsWith("png", false) || path.endsWith(
                        "PNG",
                        false
                    ) -> BitmapUtil.savePng(bitmap, path)

                    else -> BitmapUtil.saveJpeg(bitmap, path)
                }
        } catch (e: IOException) {
        } catch (e: IllegalStateException) {
        }
        Log.d("edit_param", "finish save bmp to: $newPath")
        return newPath
    }
}
