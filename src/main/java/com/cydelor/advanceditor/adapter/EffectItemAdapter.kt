/*
 * Shows downloadable effect resources in a RecyclerView using a layout chosen by the caller. Each
 * row is handed to EffectItemViewHolder.bind together with the adapter's flags. Assigning items
 * replaces the list and redraws every row, and a tap forwards holder.adapterPosition to
 * clickListener.
 */
package com.cydelor.advanceditor.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.photoedit.R

/**
 * 效果适配器
 *
 * @param dataList 资源列表
 * @param layoutRes 布局资源 ID
 * @param clickListener 选择回调
 */
class EffectItemAdapter(
    dataList: List<ResDownloadBean>,
    @LayoutRes private val layoutRes: Int,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<EffectItemViewHolder>() {

  /**
   * Stays false in this class, so every bind shows the progress view until the holder hides it
   * when the thumbnail is ready.
   */
  private var progressHidden = false
  var selectable: Boolean = false

  var items: List<ResDownloadBean> = dataList
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectItemViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
    val holder = EffectItemViewHolder(view)
    holder.itemView.setOnClickListener {
      clickListener(
        holder.adapterPosition
      )
    }
    return holder
  }

  override fun onBindViewHolder(holder: EffectItemViewHolder, position: Int) {
    // The multi-explore flag comes from comparing layoutRes with the multi-explore layout. In that
    // layout row 0 counts as the original and gets no download or loading indicators.
    holder.bind(
      items[position],
      progressHidden,
      position,
      layoutRes == R.layout.adedit_effect_editor_multi_explore_item,
        selectable

    )
  }

  override fun getItemCount() = items.size
}
