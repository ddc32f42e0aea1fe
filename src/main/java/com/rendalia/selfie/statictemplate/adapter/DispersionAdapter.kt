package com.rendalia.selfie.statictemplate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.rendalia.selfie.statictemplate.R
import java.util.HashMap

/**
 * Holders are cached by adapter position as they are bound, so getHolder only returns a view
 * currently bound at that position.
 */
class DispersionAdapter(
    private val dataList: List<DispersionItem>,
    private val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<DispersionViewHolder>() {
    private val holders = HashMap<Int, DispersionViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DispersionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.effect_editor_dispersion_sub_fragment_item,
            parent,
            false
        )
        return DispersionViewHolder(view).apply {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, not captured at creation, so a recycled
                // holder reports its current position; it can be NO_POSITION while the item is
                // being removed.
                clickListener(adapterPosition)
            }
        }
    }

    // A cached holder is returned only while it is still bound at the requested position
    fun getHolder(position: Int): DispersionViewHolder? {
        return holders[position]?.takeIf { it.adapterPosition == position }
    }

    override fun onBindViewHolder(holder: DispersionViewHolder, position: Int) {
        // A recycled holder bound to a new position stays under its old key too, so several keys
        // may point at the same holder.
        holders[position] = holder
        holder.bind(dataList[position], holder)
    }

    override fun getItemCount(): Int = dataList.size
}
