/*
 * Helpers for template resources on disk: a presence check for a path, and a count of editable
 * media layers in a template's layout JSON. The count reads the file through FileUtils and parses
 * it with Gson, using adapters registered for IRef, IAction and ITextInfo.
 */
package com.rendalia.selfie.statictemplate.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.melnetor.util.FileUtils
import com.google.gson.GsonBuilder
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter
import java.io.File

object TemplateResUtils {
    /**
     * A null path gives false. Only existence of the file or directory is checked, not its
     * contents.
     */
    fun isResourceDownloaded(resPath: String?): Boolean {
        val delFile = resPath?.let { File(it) }
        if (delFile != null && delFile.exists()) {
            Log.d("isTemplateExist", "The resource has been downloaded.")
            return true
        }
        return false
    }

    fun countEditableMediaLayers(
        context: Context?,
        configPath: String,
    ): Int {
        // An empty path returns 0 without touching the file system.
        if (TextUtils.isEmpty(configPath)) {
            return 0
        }
        val jsonStr = FileUtils.readTextFile(context, configPath, true)

        // Gson cannot build interface types on its own, so these adapters decide how IRef, IAction
        // and ITextInfo values in the layout are constructed.
        val builder = GsonBuilder()
        builder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        builder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        builder.registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
        val gson = builder.create()

        val layout = gson.fromJson<Layout>(jsonStr, Layout::class.java) ?: return 0

        var count = 0
        // Gson leaves layout null when the text is empty, so an empty file returns 0 above.
        for (layer in layout.layers) {
            // Both conditions must hold: layers [media editable 1, media editable 0, text editable
            // 1] count as 1.
            if (layer.editable == 1 && layer.type == "media") {
                count++
            }
        }
        return count
    }
}
