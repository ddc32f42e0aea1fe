package com.cydelor.advanceditor.bean

import android.content.Context
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.res.bean.ResType
import com.cydelor.advanceditor.editbase.EditConfig

/**
 * One resource of a server group (filter, float, multi-exposure...) shown in a download strip.
 * Equal when the server values are equal; the selection and download states are not cached.
 */
data class ResDownloadBean(
    private val type: ResType,
    private val groupName: String,
    private val resName: String,
    private val resTagUrl: String?,
    private val resDownloadUrl: String?,
    private val chargeLevel: String?,
    private val downloaded: Boolean = false
) {
    @Transient
    private var selected = false

    @Transient
    var isDownloading = false

    fun getType() = type

    fun getGroupName() = groupName

    fun getResName() = resName

    fun getThumbUrl() = resTagUrl

    fun getDownloadUrl() = resDownloadUrl

    fun getChargeLevel() = chargeLevel

    /** Charge level "1" is free; any other level needs the subscription. */
    fun isPro() = chargeLevel != "1"

    fun isSelected() = selected

    fun setSelected(value: Boolean) {
        selected = value
    }

    /** Built-in items (the original) count as downloaded, the others once their folder exists. */
    fun isDownloaded(): Boolean {
        val context = EditConfig.getInstance().context ?: return downloaded
        return downloaded || getLocalPath(context).isNotEmpty()
    }

    /** The downloaded resource's path, or "" while it is not downloaded. */
    fun getLocalPath(context: Context): String =
        ComponentFactory.getInstance().resComponent?.getRemoteResPath(context, type.id, resName) ?: ""
}
