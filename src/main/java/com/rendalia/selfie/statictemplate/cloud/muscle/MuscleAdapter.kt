package com.rendalia.selfie.statictemplate.cloud.muscle

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.body.adapter.BodyAdapter

/**
 * Fills a BodyAdapter with asset image paths and keeps one selected position, which shows a cover
 * overlay and moves with each click.
 */
class MuscleAdapter(context: Context) : BodyAdapter(context) {
    override fun setItems(items: MutableList<String>) {
        // Replacing the list always resets the selection to the first row, while
        // setItemsWithSelection below keeps the caller's position without checking it against the
        // list size.
        this.items.clear()
        this.items.addAll(items)
        selectedPosition = 0
        notifyDataSetChanged()
    }

    fun setItemsWithSelection(items: MutableList<String>, selectedPosition: Int) {
        this.items.clear()
        this.items.addAll(items)
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: BodyViewHolder = viewHolder as BodyViewHolder
        holder.coverImg.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE

        val path = "file:///android_asset/${items[position]}"
        Glide.with(context).load(path).into(holder.imageView)

        holder.itemView.setOnClickListener{
            // Without a listener the click does nothing, including no change of selection;
            // otherwise the whole list is redrawn so the old cover hides.
            if (listener != null) {
                listener!!.onItemClick(position, items[position])
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }
}
