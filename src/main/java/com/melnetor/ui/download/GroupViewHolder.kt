/*
 * Binds one group tab: its name, its selected state, a bold face for the selected tab and a text
 * color selector picked by mode.
 */
package com.melnetor.ui.download

import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.common.R
import com.cydelor.advanceditor.bean.ResDownloadGroupBean

class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var tabText: TextView? = null

    /**
     * Must run before bind, because bind only uses tabText and does nothing while it is null.
     */
    fun findViews() {
        if (tabText == null) {
            tabText = itemView.findViewById(R.id.tv)
        }
    }

    fun bind(bean: ResDownloadGroupBean, selectMode: Boolean) {
        tabText?.text = bean.getName()
        // isSelected drives the selected state of the color selector set below, so the tab's color
        // follows the bean.
        tabText?.isSelected = bean.isSelected()
        tabText?.typeface = if (bean.isSelected()) {
            android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.BOLD)
        } else {
            android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.NORMAL)
        }
        // 根据模式选择颜色选择器
        val textColorResId = if (selectMode) R.color.effect_editor_filter_item_tab_selector_white else R.color.effect_editor_float_item_tab_selector
        val textView = tabText
        
        // 手动获取颜色选择器
        if (textView != null) {
            // AppCompatResources loads the selector as a ColorStateList, which then picks the
            // color from the view's state.
            val colorStateList = AppCompatResources.getColorStateList(textView.context, textColorResId)
            textView.setTextColor(colorStateList)
        }
    }
}
