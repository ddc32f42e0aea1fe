/*
 * Binds a list of downloadable resource items into a RecyclerView using an item layout chosen by
 * the caller, and reports clicks by adapter position. It remembers the last holder bound at each
 * position so callers can reach it through getHolderAt. Replacing dataList redraws every row.
 */
package com.melnetor.ui.download

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.common.R
import com.cydelor.advanceditor.bean.ResDownloadBean

class DownloadAdapter(
    initialData: List<ResDownloadBean>,
    private val layoutRes: Int,
    private val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<DownloadViewHolder>() {
    var dataList: List<ResDownloadBean> = initialData
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectMode: Boolean = false
    private val holderCache = HashMap<Int, DownloadViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        val holder = DownloadViewHolder(view).apply {
            // The position is read at click time, so it reflects moves since binding; it may be
            // RecyclerView.NO_POSITION (-1).
            itemView.setOnClickListener { clickListener(adapterPosition) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        holderCache[position] = holder
        val isExplore = layoutRes == R.layout.effect_editor_multi_explore_item
        holder.bind(dataList[position], position, isExplore, holder)
    }

    override fun getItemCount() = dataList.size

    fun getHolderAt(position: Int): DownloadViewHolder? {
        return if (position in 0 until holderCache.size) {
            // A holder that was recycled to another position fails this check: a holder cached at
            // 3 and later bound to 10 gives null for 3.
            holderCache[position]?.takeIf { it.adapterPosition == position }
        } else null
    }
}
