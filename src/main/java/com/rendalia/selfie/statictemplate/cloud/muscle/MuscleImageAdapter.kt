/*
 * Lists asset image names for the muscle editor with one highlighted selection. Each image loads
 * from the app's assets through Glide, and the cover image marks the selected position. A tap
 * tells the listener, moves the selection and rebinds every row.
 */
package com.rendalia.selfie.statictemplate.cloud.muscle

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.body.adapter.MuscleAdapter

class MuscleImageAdapter(context: Context) : MuscleAdapter(context) {

    /**
     * The selection is reset to the first item; a null list throws on the !! assertion.
     */
    override fun setPaths(list: List<String>?) {
        paths.clear()
        paths.addAll(list!!)
        selectedPosition = 0
        notifyDataSetChanged()
    }

    /**
     * This is like setItems(list) but keeps the caller's selection index instead of resetting it
     * to 0.
     */
    fun setItems(list: List<String>?, selectPos: Int) {
        paths.clear()
        paths.addAll(list!!)
        selectedPosition = selectPos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return paths.size
    }


    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, 1.
        return 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.run {
            this as MuscleAdapter.ItemViewHolder
            cover.visibility = if (selectedPosition == position) View.VISIBLE else View.GONE

            val url = "file:///android_asset/${paths[position]}"
            Glide.with(context)
                .load(url)
                .into(thumb)

            viewHolder.itemView.setOnClickListener {
                // Without a listener, taps do nothing and the selection stays where it is.
                if (null != listener) {
                    listener.onItemClick(position, paths[position])
                    selectedPosition = position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
