package com.cydelor.advanceditor.bean

/** A server group of downloadable resources; its selection is not cached. */
data class ResDownloadGroupBean(
    val groupName: String,
    val resList: List<ResDownloadBean>
) {
    @Transient
    private var selected = false

    fun getName() = groupName

    fun isSelected() = selected

    fun setSelected(value: Boolean) {
        selected = value
    }
}
