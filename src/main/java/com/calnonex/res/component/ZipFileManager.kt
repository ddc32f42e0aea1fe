/*
 * Downloads a resource archive to disk and then extracts it, recording each stage through
 * ResourceStateManager under the resource's fileName. saveZipFile streams a Retrofit ResponseBody
 * into a temp file beside filePath, reporting percentage progress to the listener, and returns
 * that temp file, or null after reporting a failure. unzipResource takes a downloaded archive,
 * extracts it with SevenZUtils into the dstFile location, deletes the archive and reports through
 * the fail or success block. One shared instance is reached through getInstance.
 */
package com.calnonex.res.component

import android.content.Context
import android.util.Log
import com.cydelor.common.utils.SevenZUtils
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.utils.VibeFileUtil
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Response

class ZipFileManager private constructor() {

    companion object {
        fun getInstance(): ZipFileManager {
            return SingletonHolder.getInstance()
        }
    }

    /**
     * The holder object is initialised on first access, which creates the single instance once
     * under JVM class initialisation.
     */
    private object SingletonHolder {
        private val instance: ZipFileManager = ZipFileManager()
        fun getInstance(): ZipFileManager {
            return instance
        }
    }

    private val TAG = "VibeZipFileManager"

    fun unzipResource(
        context: Context,
        fileName: String,
        downTempFile: File,
        dstFile: File,
        onFailBlock: ((state: ResourceDownloadState, msg: String?) -> Unit)?,
        onSuccessBlock: ((md5: String?) -> Unit)?
    ) {

        Log.d(TAG, "downTempFile: $downTempFile")
        ResourceStateManager.getInstance()
            .updateState(context, fileName, ResourceDownloadState.ZIP_ING)

        val srcFilePath = downTempFile.absolutePath
        // java.io.File joins the parent and the slash-prefixed child into one path, so this names
        // the same location as dstFile.
        val unZpFile = File(dstFile.parent, "/${dstFile.name}")
        Log.d(TAG, "unZpFile path: ${unZpFile.absoluteFile}")

        // The extraction target directory must exist before extract7z writes into it.
        unZpFile.mkdirs()
        Log.d(TAG, "unZpFile srcFilePath: $srcFilePath")
        // A result of 0 is taken as success below; any other value goes to the failure branch.
        val res = SevenZUtils.extract7z(srcFilePath, unZpFile.absolutePath, false)
        Log.d(TAG, "Unzip result $res")
        // The archive is deleted before the result is checked, so it is removed whether extraction
        // succeeded or failed.
        VibeFileUtil.deleteFileRecursively(downTempFile)
        if (res != 0) {
            Log.d(TAG, "UnZip failed: $fileName")
            ResourceStateManager.getInstance()
                .updateState(context, fileName, ResourceDownloadState.ZIP_FAILED)
            onFailBlock?.invoke(ResourceDownloadState.ZIP_FAILED, "UnZip failed")
        } else {
            val files = downTempFile.listFiles()
            // If downTempFile lists as a non-empty directory, its first entry is renamed;
            // otherwise downTempFile itself is.
            val needRenameFile = if (files != null && files.isNotEmpty()) {
                files[0]
            } else {
                downTempFile
            }
            Log.d(TAG, "Unzip downTempFile $needRenameFile")

            // renameTo reports failure only by returning false, and that result is just logged, so
            // the success block still runs.
            val reanmeResult = needRenameFile.renameTo(dstFile)
            Log.d(TAG, "renameTo $needRenameFile,$reanmeResult")

            // The success block receives fileName as its argument.
            onSuccessBlock?.invoke(fileName)
        }
    }


    fun saveZipFile(
        context: Context,
        fileName: String,
        response: Response<ResponseBody>,
        filePath: String,
        url: String,
        downloadListener: IDownloadCallback?
    ): File? {

        val downFile = File(filePath)   //下载的压缩包文件
        val dirPath = downFile.parent
        // The parent directory must exist before FileOutputStream can create the temp file inside
        // it.
        VibeFileUtil.createDirectory(dirPath)

        //临时文件
        val tempDownloadFile = File(dirPath, "temp_${downFile.name}")
        // A missing body fails the save at once: state SAVE_ZIP_FAILED, listener onFail, and null
        // is returned.
        val responseBody: ResponseBody = response.body() ?: let {
            ResourceStateManager.getInstance()
                .updateState(context, fileName, ResourceDownloadState.SAVE_ZIP_FAILED)
            Log.d(TAG, "Save Zip body is null : $fileName")
            downloadListener?.onFail(
                ResourceDownloadState.SAVE_ZIP_FAILED,
                "Save Zip body is null : $fileName"
            )
            return null
        }
        val totalFileSize = responseBody.contentLength()
        val reader: InputStream = responseBody.byteStream()

        Log.d(TAG, "Start save Zip : $fileName")
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(tempDownloadFile)
            var currentFileSize: Long = 0
            // Data is copied 4096 bytes at a time; read returns -1 at end of stream, ending the
            // loop.
            val buf = ByteArray(4096)
            var length: Int = 0
            while (reader.read(buf).also { length = it } != -1) {
                currentFileSize += length.toLong()
                // contentLength() is -1 when the size is unknown and 0 for an empty body, so
                // progress is only reported when the size is known; with 1000 bytes total and 250
                // read, it reports 25.
                if (totalFileSize > 0) {
                    downloadListener?.onProgress((currentFileSize * 100 / totalFileSize).toInt())
                }
                outputStream.write(buf, 0, length)
                Log.d(TAG, "save zip length: $length ")
            }
            // This state is set again after the finally block, which is reached only on the
            // success path.
            ResourceStateManager.getInstance().updateState(context, fileName, ResourceDownloadState.UN_ZIP)
            Log.d(TAG, "Save Zip Success: $fileName")

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ResourceStateManager.getInstance()
                .updateState(context, fileName, ResourceDownloadState.SAVE_ZIP_FAILED)
            Log.d(TAG, "Save Zip FileNotFoundException : $fileName")
            downloadListener?.onFail(
                ResourceDownloadState.SAVE_ZIP_FAILED,
                "Save Zip FileNotFoundException : $fileName"
            )
            return null
        } catch (e: IOException) {
            e.printStackTrace()
            ResourceStateManager.getInstance()
                .updateState(context, fileName, ResourceDownloadState.SAVE_ZIP_FAILED)
            Log.d(TAG, "Save Zip IOException : $fileName")
            downloadListener?.onFail(
                ResourceDownloadState.SAVE_ZIP_FAILED,
                "Save Zip IOException : $fileName"
            )
            return null
        } finally {
            // Each close has its own try, so a failure closing the output stream still lets the
            // reader be closed.
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            try {
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // A caught failure returns null above, so this runs only after a complete save.
        ResourceStateManager.getInstance().updateState(context, fileName, ResourceDownloadState.UN_ZIP)
        // The temp file is returned, not filePath: for filePath /a/res.7z this is /a/temp_res.7z.
        return tempDownloadFile
    }


}
