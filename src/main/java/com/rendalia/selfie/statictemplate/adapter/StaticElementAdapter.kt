/*
 * Shows a strip of photo-element thumbnails and acts as the StaticBitmapSource that filter code
 * reads elements from and pushes rendered bitmaps into. setElements swaps in the list at once and
 * loads thumbnails on TaskExecutor. It then refreshes on the UI thread and reports, as the
 * selected index, the first element that has a local target image. Taps change the selection only
 * after setListener has been called. Each pushed bitmap recycles the element's previous transBmp,
 * and detaching from the RecyclerView recycles all of them.
 */
package com.rendalia.selfie.statictemplate.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.TaskExecutor
import com.melnetor.util.BitmapUtils
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.filter.StaticBitmapSource
import com.melnetor.gallery.roundimgaeview.RoundedImageView
import com.cydelor.mvengine.bean.StaticElement

class StaticElementAdapter(_context: Context) :
    RecyclerView.Adapter<StaticElementAdapter.PhotoViewHolder>(), StaticBitmapSource {
    companion object

    private val context: Context = _context
    /**
     * Starts at 0, and loadBitmaps sets it to the first edited index, or to -1 when none exists.
     */
    private var selectedPosition = 0
    private var listener: SelectionListenerHolder? = null

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * element is null when the position lies past the list, because bindHolder uses getOrNull.
         */
        fun bind(position: Int, element: StaticElement?) {
            itemView.findViewById<RoundedImageView>(R.id.photoItem)!!
                .setImageBitmap(element?.valideBitmap)
            // Elements without a valid target image are shrunk to zero size, so they take no room
            // though getItemCount still counts them.
            if (element?.valideTargetImage() == true) {
                setSelectedSize(true)
                if (position == selectedPosition) {
                    itemView.findViewById<ImageView>(R.id.photoSelector)!!.visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.photoSelector)!!.visibility =
                        View.INVISIBLE
                }
            } else {
                setSelectedSize(false)
            }
        }

        private fun setSelectedSize(z: Boolean) {
            val lp = itemView.layoutParams as RecyclerView.LayoutParams
            if (z) {
                // Visible items fill the row's height, and their width is the dp_52 dimension.
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                lp.width =
                    context.resources.getDimensionPixelOffset(R.dimen.dp_52)
            } else {
                lp.height = 0
                lp.width = 0
            }
            itemView.layoutParams = lp
        }
    }

    private var elements: List<StaticElement> = ArrayList()
    private val thumbSize = context.resources.getDimensionPixelOffset(R.dimen.dp_48)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mv_filtereditor_photo, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    fun bindHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(position, elements.getOrNull(position))
        holder.itemView.setOnClickListener {
            selectItem(position)
        }
    }

    private fun selectItem(position: Int) {
        // With no listener set, taps are ignored and the selection never moves.
        if (listener != null) {
            val preIndex = selectedPosition
            if (preIndex != position) {

                // selectedPosition is updated before the rebinds run, so moving from 0 to 3
                // redraws row 0 without the selector and row 3 with it.
                notifyItemChanged(preIndex)
                selectedPosition = position

                // The callback gets the new position before row 3 is redrawn.
                listener?.action?.invoke(position)
                notifyItemChanged(selectedPosition)
            }
        }
    }


    override fun getItemCount(): Int = elements.size

    /**
     * done later receives the selected index on the UI thread.
     */
    fun setElements(_data: ArrayList<StaticElement>, done: (Int) -> Unit) {
        elements = _data
        TaskExecutor.getInstance().execute {
            loadBitmaps(done)
        }
    }

    // Runs off the main thread: loads thumbnails and selects the first edited element
    private fun loadBitmaps(done: (Int) -> Unit) {

        // Stays -1 when no element has localImageTargetPath, so done receives -1 and no row shows
        // the selector.
        var firstEditIndex = -1

        elements.forEachIndexed { index, element ->
            if (!element.localImageTargetPath.isNullOrEmpty()) {
                if (firstEditIndex == -1) {
                    firstEditIndex = index
                }
                try {
                    // get() blocks this background thread until Glide decodes a thumbSize-square
                    // bitmap. A failure is only logged, and the element keeps its old bitmap.
                    element.bitmap = Glide.with(context).asBitmap().load(element.imagePath)
                        .submit(thumbSize, thumbSize).get()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // For example, if only elements 2 and 4 have target paths, selectedPosition becomes 2.
        selectedPosition = firstEditIndex
        (context as Activity).runOnUiThread {
            notifyDone(done)
        }
    }

    private fun notifyDone(done: (Int) -> Unit) {
        // Refreshes every row, since thumbnails and the selection may have changed anywhere.
        notifyDataSetChanged()
        done(selectedPosition)
    }

    inner class SelectionListenerHolder {
        var action: (Int) -> Unit = {}
    }

    fun setListener(listener: (SelectionListenerHolder) -> Unit) {
        this.listener = SelectionListenerHolder().apply {
            listener(this)
        }
    }

    override fun getElements(): List<StaticElement> {
        return elements
    }

    override fun setBitmap(photoIndex: Int, bitmap: Bitmap) {
        (context as Activity).runOnUiThread {
            // Out-of-range indexes and unusable bitmaps are ignored.
            if (photoIndex < elements.size && BitmapUtils.isUsable(bitmap)) {
                elements[photoIndex].transBmp?.let {
                    BitmapUtils.recycleBitmap(it)
                }

                // Stores a mutable ARGB_8888 copy, so the element does not keep the caller's
                // bitmap.
                elements[photoIndex].transBmp = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
                notifyItemChanged(photoIndex)
            }
        }
    }

    /**
     * Runs on the calling thread and pairs entry i with element i. Entries beyond the list size
     * are skipped.
     */
    override fun setBitmaps(bmpList: Array<Bitmap>) {
        bmpList?.let {
            for ((index, bmp) in it.withIndex()) {
                if (index < elements.size && BitmapUtils.isUsable(bmp)) {
                    elements[index].transBmp?.let {
                        BitmapUtils.recycleBitmap(it)
                    }
                    elements[index].transBmp = bmp.copy(Bitmap.Config.ARGB_8888, true)
                }
            }
            notifyDataSetChanged()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Iterates over a snapshot of the list and recycles every element's transBmp.
        elements.toList().let { it1 ->
            it1.forEach {
                it.transBmp?.run {
                    this.recycle()
                }
            }
        }
    }
}
