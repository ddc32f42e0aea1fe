/*
 * Tells whether a path exists on disk, treating null as absent and logging when it does exist.
 */
package com.rendalia.selfie.mv.utils

import android.util.Log
import java.io.File

object ResFileChecker {
    
    /**
     * 检查文件是否存在
     */
    fun isExist(filePath: String?): Boolean {
        return if (filePath != null) {
            val file = File(filePath)
            // File.exists is also true for directories.
            if (file.exists()) {
                Log.d("isTemplateExist", "The resource has been downloaded.")
                true
            } else {
                false
            }
        } else {
            false
        }
    }
    
}
