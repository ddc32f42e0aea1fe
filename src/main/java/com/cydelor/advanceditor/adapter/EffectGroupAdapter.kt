/*
 * Feeds group tabs into a RecyclerView, inflating one tab layout per row and handing text and
 * selection styling to GroupViewHolder. Assigning groups replaces the data and redraws every row.
 * A tap reports the holder's current adapter position to clickListener, which can be
 * RecyclerView.NO_POSITION while the row is being removed.
 */
package com.cydelor.advanceditor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadGroupBean
import com.cydelor.advanceditor.photoedit.R

class EffectGroupAdapter(
    dataList: List<ResDownloadGroupBean>,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<GroupViewHolder>() {

  /**
   * Read only during binding, so a change appears after the rows are rebound, for example by
   * reassigning groups.
   */
  var selectable = false

  var groups: List<ResDownloadGroupBean> = dataList
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
    val view =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.adedit_effect_editor_float_item_tab, parent, false)
    val holder = GroupViewHolder(view)
    // GroupViewHolder.bind does not look up its TextView, so it must be looked up here once per
    // holder.
    holder.bindViews()
    holder.itemView.setOnClickListener { clickListener(holder.adapterPosition) }
    return holder
  }

  override fun onBindViewHolder(holder: GroupViewHolder, position: Int) =
      holder.bind(groups[position], selectable)

  override fun getItemCount() = groups.size
}
