/*
 * Shows a row of group tabs from a list of group beans and reports taps by adapter position;
 * replacing dataList redraws every tab.
 */
package com.melnetor.ui.download

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.common.R
import com.cydelor.advanceditor.bean.ResDownloadGroupBean

class GroupAdapter(
    initialData: List<ResDownloadGroupBean>,
    private val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<GroupViewHolder>() {
    var dataList: List<ResDownloadGroupBean> = initialData
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private var selectMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.effect_editor_float_item_tab, parent, false)
        val holder = GroupViewHolder(view).apply {
            // GroupViewHolder.bind does not look up its view itself, so the lookup must happen
            // here or binding would set nothing.
            findViews()
            // The position may be RecyclerView.NO_POSITION (-1) if the tab is tapped while a
            // change is pending.
            itemView.setOnClickListener { clickListener(adapterPosition) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(dataList[position], selectMode)
    }

    override fun getItemCount() = dataList.size
}
