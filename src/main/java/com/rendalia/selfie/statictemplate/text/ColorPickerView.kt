/*
 * Shows a horizontal strip of color swatches, each painted from a color string, and passes taps to
 * an outside listener. The view owns the color list and shares that same list object with its
 * adapter, so setData changes it in place and then tells the adapter to rebind. The adapter keeps
 * one selected index. A tap fires the listener and then moves the highlight, while selectPosition
 * and selectColor move the highlight without firing the listener.
 */
package com.rendalia.selfie.statictemplate.text

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.rendalia.selfie.statictemplate.R

class ColorPickerView : RecyclerView {
    private val colors = mutableListOf<String>()
    var onSelectedListener: OnColorSelectedListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, def: Int): super(context, attributeSet, def) {

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        (itemAnimator as? SimpleItemAnimator)?.let {
            // Turning off change animations stops swatches from cross-fading when only their
            // selected state is rebound.
            it.supportsChangeAnimations = false
        }
        // The adapter gets a forwarding listener instead of onSelectedListener itself, so a
        // listener assigned after construction is still reached.
        adapter = ColorAdapter(colors, object : OnColorSelectedListener{
            override fun onColorSelected(color: String, position: Int) {
                onSelectedListener?.onColorSelected(color, position)
            }
        })
    }

    fun selectPosition(position: Int) {
        (adapter as ColorAdapter).updateSelection(position)
    }

    fun selectColor(color: String) {
        // The match ignores case and every match is selected in turn, so if a color appears twice,
        // the last index wins.
        colors.forEachIndexed { index, s ->
            if (s.equals(color, true)) {
                selectPosition(index)
            }
        }
    }

    fun setData(colors: MutableList<String>) {
        this.colors.clear()
        // The entries are copied into the shared list instead of replacing it, because the adapter
        // holds a reference to this exact list.
        this.colors.addAll(colors)
        adapter?.notifyDataSetChanged()
    }

    class ColorAdapter(private val colors: MutableList<String>, private val listener: OnColorSelectedListener?) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
        private var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder = ColorViewHolder.create(parent)

        /**
         * Only the old and new rows are rebound. For example, moving from 2 to 5 refreshes rows 2
         * and 5, and passing -1 clears the highlight.
         */
        fun updateSelection(position: Int) {
            val oldPos = selectedPosition
            selectedPosition = position
            notifyItemChanged(oldPos)
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            val color: String = colors[position]
            // Each entry must be a string that Color.parseColor accepts, such as "#FF0000";
            // otherwise binding throws.
            holder.imageView.setBackgroundColor(Color.parseColor(color))

            holder.imageView.isSelected = selectedPosition == position

            holder.itemView.setOnClickListener {
                // Tapping the swatch that is already selected does nothing, so the listener only
                // hears about real changes.
                if (position == selectedPosition) return@setOnClickListener
                listener?.onColorSelected(color, position)
                updateSelection(position)
            }
        }

        override fun getItemCount(): Int = colors.size

        class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            val imageView: ImageView = itemView.findViewById<ImageView>(R.id.ivItem)!!

            companion object {
                fun create(parent: ViewGroup): ColorViewHolder{
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_text_color, parent, false)
                    return ColorAdapter.ColorViewHolder(view)
                }
            }
        }
    }

    interface OnColorSelectedListener {
        fun onColorSelected(color: String, position: Int)
    }
}
