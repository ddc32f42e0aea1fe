/*
 * Shows a seven-column grid of round texture thumbnails loaded from the app's asset folder, and
 * lets one be selected at a time. The view owns the list of texture names and shares that same
 * list object with its TextureAdapter, so setData rewrites the list in place and then asks the
 * adapter to redraw. A tap on an unselected item first reports "texture/" plus the name to the
 * listener, and only then moves the highlight. Tapping the item that is already highlighted does
 * nothing.
 */
package com.rendalia.selfie.statictemplate.text

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.rendalia.selfie.statictemplate.R

class TexturePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    /**
     * The adapter holds this list by reference, so it must be changed in place; a newly assigned
     * list would never reach the adapter.
     */
    private val textures = mutableListOf<String>()

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutManager = GridLayoutManager(context, 7)
        // The anonymous listener reads onSelectedListener at tap time, so a listener assigned
        // after construction still receives taps.
        adapter = TextureAdapter(context, textures, object : OnTextureSelectedListener {
            override fun onTextureSelected(textureName: String, position: Int) {
                onSelectedListener?.onTextureSelected(textureName, position)
            }
        })
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    var onSelectedListener: OnTextureSelectedListener? = null

    fun setData(data: List<String>) {
        textures.clear()
        textures.addAll(data)
        adapter?.notifyDataSetChanged()
    }

    class TextureAdapter(
        private val context: Context, private val textures: MutableList<String>, private val listener: OnTextureSelectedListener?
    ) : Adapter<TextureAdapter.TextureViewHolder>() {
        /**
         * A value of -1 means no item is highlighted. setData does not reset this value, so after
         * new data arrives it still points at the same index in the new list.
         */
        private var selectedPosition = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextureViewHolder {
            return createItem(parent, viewType)
        }

        override fun onBindViewHolder(holder: TextureViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int {
            return if (textures.isEmpty()) 0 else textures.size
        }

        fun createItem(parent: ViewGroup, viewType: Int): TextureViewHolder {
            return TextureViewHolder.create(parent)
        }

        /**
         * Only the old and new items are redrawn. For example, selecting 5 while 2 is highlighted
         * rebinds items 2 and 5 and nothing else.
         */
        fun selectItem(index: Int) {
            val old = selectedPosition
            selectedPosition = index
            notifyItemChanged(old)
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }
        }

        fun bindItem(holder: TextureViewHolder, position: Int) {
            val textureName = textures[position]
            holder.itemView.setOnClickListener {
                if (position == selectedPosition) {
                    return@setOnClickListener
                }
                // The listener gets a path relative to the asset root, such as "texture/" plus the
                // name. The thumbnail below loads the same file through the full asset URL.
                val textureDir = "texture/" + textureName
                listener?.onTextureSelected(textureDir, position)
                selectItem(position)
            }

            holder.backgroundView.isSelected = selectedPosition == position
            // Applying a center crop and then a circle crop gives a round thumbnail that fills its
            // cell.
            Glide.with(holder.imageView.context).load("file:///android_asset/texture/" + textureName)
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), CircleCrop()))).into(holder.imageView)
        }

        class TextureViewHolder(itemView: View) : ViewHolder(itemView) {
            val backgroundView: View = itemView.findViewById<View>(R.id.viewItemBg)!!
            val imageView: ImageView = itemView.findViewById<ImageView>(R.id.ivItem)!!

            companion object {
                fun create(parent: ViewGroup): TextureViewHolder {
                    return TextureViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.list_item_text_texture, parent, false)
                    )
                }
            }
        }

    }

    interface OnTextureSelectedListener {
        fun onTextureSelected(textureName: String, position: Int)
    }
}
