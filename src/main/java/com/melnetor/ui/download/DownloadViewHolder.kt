/*
 * Fills one downloadable resource row: a rounded thumbnail loaded with Glide, a selection mark
 * with an adjusted top margin, and download, pro and loading icons chosen from the item's state.
 * Views are looked up once and kept in fields. bind expects the item view's context to be an
 * Activity, and it returns without changes once that Activity is finishing or destroyed.
 */
package com.melnetor.ui.download

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melnetor.common.R
import com.melnetor.ui.CircleProgressBar
import com.cydelor.advanceditor.bean.ResDownloadBean

class DownloadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var thumbView: ImageView? = null
        private set
    private var downloadIcon: ImageView? = null
    private var proIcon: ImageView? = null
    private var loadingBar: CircleProgressBar? = null
    var rootView: RelativeLayout? = null
        private set
    var selectPoint: CardView? = null
        private set
    var selectBackground: ImageView? = null
        private set
    var selected = false
        private set

    /**
     * The null check on thumbView makes repeated calls cheap; bind calls this first, so callers
     * need not.
     */
    fun findViews() {
        if (thumbView == null) {
            thumbView = itemView.findViewById(R.id.iv_thumb)
            downloadIcon = itemView.findViewById(R.id.iv_download)
            proIcon = itemView.findViewById(R.id.iv_pro)
            loadingBar = itemView.findViewById(R.id.pb_loading)
            rootView = itemView.findViewById(R.id.root_view)
            selectPoint = itemView.findViewById(R.id.select_point)
            selectBackground = itemView.findViewById(R.id.iv_select_background)
        }
    }

    fun bind(item: ResDownloadBean, position: Int, isExplore: Boolean, holder: DownloadViewHolder) {
        findViews()
        
        val context = itemView.context
        // The cast throws if the item view was inflated with a context that is not an Activity.
        val activity = context as Activity
        if (activity.isFinishing || activity.isDestroyed) return

        // Load thumbnail
        Glide.with(activity.applicationContext)
            .load(item.getThumbUrl())
            .apply(RequestOptions.bitmapTransform(RoundedCorners(itemView.context.getResources().getDimension(R.dimen.dp_4).toInt()))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(object : DrawableImageViewTarget(thumbView!!) {
                // The request uses the application context and is not tied to the Activity, so
                // this check keeps the callback from touching views of a finishing or destroyed
                // Activity.
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    super.onResourceReady(resource, transition)
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        if (thumbView != null) {
                            thumbView?.setBackgroundColor(
                                ContextCompat.getColor(thumbView!!.context, R.color.selfie_color_FF2E2E2E)
                            )
                        }
                    }
                }
            })

        // Handle selection state
        val p = rootView?.layoutParams
        // Clears any animation left on the root from an earlier binding of this recycled holder.
        rootView?.clearAnimation()
        
        if (item.isSelected()) {
            selectPoint?.visibility = View.VISIBLE
            selectBackground?.alpha = 1f
            // Selected items get the dp_5 top margin and unselected ones dp_15; the margin changes
            // only when the root sits in a ConstraintLayout.
            if (p is ConstraintLayout.LayoutParams) {
                p.topMargin = itemView.context.getResources().getDimension(R.dimen.dp_5).toInt()
            }
            // When DownloadAdapter calls this, holder is this same instance, passed as both
            // receiver and argument.
            holder.selected = true
        } else {
            selectPoint?.visibility = View.GONE
            selectBackground?.alpha = 0f
            if (p is ConstraintLayout.LayoutParams) {
                p.topMargin = itemView.context.getResources().getDimension(R.dimen.dp_15).toInt()
            }
            holder.selected = false
        }
        // Assigning the params again requests a new layout, so the changed margin takes effect.
        rootView?.layoutParams = p

        // Calculate visibility of icons
        val none = (isExplore && position == 0) || item.isDownloaded()
        val isDownloading = item.isDownloading
        val downloadVisible = !none
        val loadVisible = isDownloading && !none
        
        setVisible(downloadIcon, downloadVisible && !loadVisible)
        setVisible(proIcon, item.isPro())
        setVisible(loadingBar, loadVisible)
    }

    private fun setVisible(view: View?, visible: Boolean) {
        // INVISIBLE rather than GONE keeps each hidden icon's space, so the row layout does not
        // shift.
        if (view != null) view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
