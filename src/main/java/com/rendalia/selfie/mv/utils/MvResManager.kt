/*
 * Holds the shared template list and the current selection that MvResDownloader reads, and answers
 * lookups by position. Most getters fall back to a default when the list is empty or the position
 * is out of range: the DYNAMIC category value, "", or true. getTemplateItem does no bounds check
 * and returns the entry as stored.
 */
package com.rendalia.selfie.mv.utils

import com.melnetor.bean.CategoryType
import com.melnetor.bean.TemplateItem
import com.cydelor.common.utils.Logger

object MvResManager {
    enum class RESTYPE {
        FREE, PRO, VIDEO
    }

    /**
     * MvResDownloader.downloadCurrentTemplate uses this index to pick the item. Nothing here
     * clamps it.
     */
    var currentIndex  = 0

    /**
     * Entries may be null.
     */
    var templateDataList = mutableListOf<TemplateItem?>()

    /**
     * An out-of-range position throws IndexOutOfBoundsException, unlike the other getters.
     */
    fun getTemplateItem(position: Int): TemplateItem? {
        return templateDataList[position]
    }

    /**
     * For example, position 5 with 3 items, or a null entry, gives CategoryType.DYNAMIC.value.
     */
    fun getCategoryValue(position: Int): Int {
        if (templateDataList.isEmpty()) {
            return CategoryType.DYNAMIC.value
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]?.categoryType ?: CategoryType.DYNAMIC.value
        }
        return CategoryType.DYNAMIC.value
    }

    /**
     * The answer is true when the position is empty or out of range; in range it is the item's
     * isChargeLevelEmpty flag.
     */
    fun isProTemplate(position: Int): Boolean {
        if (templateDataList.isEmpty()) {
            return true
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]!!.isChargeLevelEmpty
        }
        return true
    }

    fun getTemplateFileName(position: Int): String {
        if (templateDataList.isEmpty()) {
            return ""
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]?.resIdText ?: ""
        }
        return ""
    }

    fun getTemplateId(position: Int): String {
        if (templateDataList.isEmpty()) {
            return ""
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]?.id?.toString() ?: ""
        }
        return ""
    }

    /**
     * Uses the same logic as isProTemplate.
     */
    fun isProTemplateAt(position: Int): Boolean {
        if (templateDataList.isEmpty()) {
            return true
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]!!.isChargeLevelEmpty
        }
        return true
    }

    /**
     * Returns the item's extraName and logs the position and list size on each call.
     */
    fun getTemplateRatio(position: Int): String {
        Logger.d("MvVideoRatio", "get: position = $position, templateDataList.Size = ${templateDataList.size}")
        if (templateDataList.isEmpty()) {
            return ""
        }
        if (position in templateDataList.indices) {
            return templateDataList[position]!!.extraName
        }
        return ""
    }

}
