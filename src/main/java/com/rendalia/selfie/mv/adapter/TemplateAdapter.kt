/*
 * Shows template items as tappable avatar tiles in a RecyclerView. Assigning items redraws the
 * list. Each holder is created once with a click handler and press effect. bind then fills the
 * holder from the item at its position: a Glide-loaded preview, a localized name and a hot or new
 * badge. A tap forwards the row's current position and item to the callback installed through
 * configure.
 */
package com.rendalia.selfie.mv.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.bean.TemplateItem
import com.melnetor.util.CommonUtils
import com.melnetor.util.ViewClickEffect
import com.rendalia.selfie.mv.R
import com.cydelor.shop.extension.model.ShopApiManager

/**
 * 模板列表适配器
 */
class TemplateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
    }

    /**
     * Holds the RecyclerView only while this adapter is attached to it, and is null otherwise.
     */
    private var recyclerView: RecyclerView? = null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private var listener: ClickListenerHolder? = null

    var items: List<TemplateItem> = mutableListOf()
        set(value) {
            // Any assignment, even of the same list, triggers a full redraw.
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is TemplateViewHolder) {
            holder.bind(position)
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mv_tem_avatar, parent, false)
        val viewHolder = TemplateViewHolder(itemView)
        itemView.setOnClickListener {
            if (listener != null) {
                // The position is read at tap time, so a recycled holder reports its current row;
                // getOrNull drops taps whose position is out of range, such as -1, and then no
                // callback runs.
                val item = items.getOrNull(viewHolder.layoutPosition) ?: return@setOnClickListener
                listener?.listener?.invoke(viewHolder.layoutPosition, item)
            }
        }
        ViewClickEffect.applyPressScale(itemView, 0.85f)
        return viewHolder
    }

    override fun getItemId(position: Int): Long {
        // Ids equal the row index, so they follow position rather than item identity.
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun configure(builder: ClickListenerHolder.() -> Unit) {
        // Each call replaces the previous holder; until the first call, listener is null and taps
        // are ignored.
        listener = ClickListenerHolder().apply(builder)
    }

    inner class ClickListenerHolder {
        var listener: (pos: Int, item: TemplateItem) -> Unit = { _, _ -> }
    }

    open inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatarView: ImageView = itemView.findViewById(R.id.iv_circle_avatar)

        fun getContext(): Context = itemView.context

        open fun bind(pos: Int) {
            // An index past the end of items leaves the holder showing whatever it last displayed.
            items.getOrNull(pos)?.let { item ->
                itemView.tag = item.videoPreviewUrl
                // With no preview URL, no load runs and the image view is cleared of whatever a
                // recycled holder showed before.
                if (!item.previewUrl.isNullOrEmpty()) {
                    Glide.with(getContext())
                        .load(ShopApiManager.addCdnSuffix(getContext(), item.previewUrl))
                        .into(avatarView)
                } else {
                    Glide.with(getContext()).clear(avatarView)
                    avatarView.setImageDrawable(null)
                }
                itemView.findViewById<AppCompatTextView>(R.id.tv_name).text =
                    CommonUtils.pickLocalizedString(item.resShowName)

                // Hot wins over new: a hot item, even one also marked new, gets the hot icon, a
                // new-only item gets the new icon, and an item with neither has the badge hidden;
                // the icon is set while the visibility is computed.
                itemView.findViewById<ImageView>(R.id.newTag).visibility =
                    if (item.isSubscriptNew || item.isSubscriptHot) {
                        if (item.isSubscriptHot) {
                            itemView.findViewById<ImageView>(R.id.newTag)
                                .setImageResource(R.drawable.icon_hot_small)
                        } else {
                            itemView.findViewById<ImageView>(R.id.newTag)
                                .setImageResource(R.drawable.icon_new_small)
                        }
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // The pro badge is hidden for every item.
                itemView.findViewById<ImageView>(R.id.proTag).visibility = View.GONE
            }
        }
    }
}
