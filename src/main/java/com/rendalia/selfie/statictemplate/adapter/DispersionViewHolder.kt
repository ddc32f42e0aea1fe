/*
 * Renders one dispersion option: Glide loads the thumbnail, and selection shows as a visible point
 * marker, a fully opaque background and the dp_5 top margin in place of dp_15. bind first caches
 * the child views through bindViews and then applies the item's state. chosen records the
 * selection from the last bind so callers can read it. The pro badge depends on both the item and
 * the user's VIP state.
 */
package com.rendalia.selfie.statictemplate.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.selfie.AppConfig
import com.rendalia.selfie.statictemplate.R

class DispersionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var thumbView: ImageView? = null
    private var proView: ImageView? = null
    var selectPoint: CardView? = null
        private set
    var selectBackground: ImageView? = null
        private set
    var rootView: RelativeLayout? = null
        private set
    var chosen = false
        private set

    fun bindViews() {
        // thumbView serves as the marker, so the views are looked up only on the first bind and
        // reused afterwards.
        if (thumbView == null) {
            thumbView = itemView.findViewById(R.id.iv_thumb)
            proView = itemView.findViewById(R.id.iv_pro)
            selectPoint = itemView.findViewById(R.id.select_point)
            selectBackground = itemView.findViewById(R.id.iv_select_background)
            rootView = itemView.findViewById(R.id.root_view)
        }
    }

    fun bind(item: DispersionItem, holder: DispersionViewHolder) {
        bindViews()
        thumbView?.let {
            Glide.with(it)
                .load(item.thumbRes).into(it)
        }
        val lp = rootView?.layoutParams
        // Any running animation on the root is stopped before its margin is reset for this item.
        rootView?.clearAnimation()
        if (item.selected) {
            selectPoint?.visibility = View.VISIBLE
            selectBackground?.alpha = 1f
            // The margin changes only when the root's params are ConstraintLayout params, and
            // otherwise they stay as they are.
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin = itemView.context.resources.getDimension(com.melnetor.common.R.dimen.dp_5).toInt()
            }
            holder.chosen = true
        } else {
            selectPoint?.visibility = View.GONE
            selectBackground?.alpha = 0f
            if (lp is ConstraintLayout.LayoutParams) {
                lp.topMargin = itemView.context.resources.getDimension(com.melnetor.common.R.dimen.dp_15).toInt()
            }
            holder.chosen = false
        }
        // Setting the params back applies the changed margin.
        rootView?.layoutParams = lp
        // The badge shows only for a non-VIP user on an item with needCharge set; INVISIBLE keeps
        // its space in the layout.
        proView?.visibility =
            if (AppConfig.getInstance().isVip || !item.needCharge) View.INVISIBLE else View.VISIBLE
    }
}
