/*
 * Lists asset image names for the muscle editor with one highlighted selection. Each image loads
 * from the app's assets through Glide, and the cover image marks the selected position. A tap
 * tells the listener, moves the selection and rebinds every row.
 */
package com.rendalia.selfie.statictemplate.cloud.muscle

import android.content.Context
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.advanceditor.photoedit.body.adapter.MuscleAdapter

class MuscleImageAdapter(context: Context) : MuscleAdapter(context) {

    /**
     * The selection is reset to the first item; a null list throws on the !! assertion.
     */
    override fun setItems(list: List<String>?) {
        mItems.clear()
        mItems.addAll(list!!)
        mSelectPos = 0
        notifyDataSetChanged()
    }

    /**
     * This is like setItems(list) but keeps the caller's selection index instead of resetting it
     * to 0.
     */
    fun setItems(list: List<String>?, selectPos: Int) {
        mItems.clear()
        mItems.addAll(list!!)
        mSelectPos = selectPos
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mItems.size
    }


    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, 1.
        return 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder.run {
            this as MuscleAdapter.MuscleHolder
            coverImg.isVisible = (mSelectPos == position)

            val url = "file:///android_asset/${mItems[position]}"
            Glide.with(mContext)
                .load(url)
                .into(img)

            viewHolder.itemView.setOnClickListener {
                // Without a listener, taps do nothing and the selection stays where it is.
                if (null != mListener) {
                    mListener.onItemClick(position, mItems[position])
                    mSelectPos = position
                    notifyDataSetChanged()
                }
            }
        }
    }
}
