/*
 * Binds one group tab: its name, its selected state, and a colour-state list chosen by the
 * selectable flag. bindViews must run before bind, because bind only uses the cached TextView and
 * makes no calls while that view is null.
 */
package com.cydelor.advanceditor.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.photoedit.R

class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  private var tabText: TextView? = null

  fun bindViews() {
    if (tabText == null) {
      tabText = itemView.findViewById(R.id.tv)
    }
  }

  fun bind(bean: ResDownloadGroupBean, selectable: Boolean) {
    tabText?.text = bean.groupName
    // The selected state drives the colour-state list, so the tab colour follows the bean's
    // selection.
    tabText?.isSelected = bean.isSelected()
    // With a safe call the argument is evaluated only when tabText is non-null, so the !! inside
    // cannot throw.
    tabText?.setTextColor(
        when (selectable) {
          true ->
              ContextCompat.getColorStateList(
                  tabText!!.context, R.color.adedit_effect_editor_filter_item_tab_selector_white)
          else -> ContextCompat.getColorStateList(tabText!!.context, R.color.adedit_effect_editor_float_item_tab_selector)
        })
  }
}
