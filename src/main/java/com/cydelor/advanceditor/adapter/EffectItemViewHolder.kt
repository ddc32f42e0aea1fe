/*
 * Renders one effect resource row: a rounded thumbnail loaded by Glide, the name, selection
 * overlays, a pro badge and the download-state indicators. Views are looked up once and cached in
 * nullable fields. The row first shows a placeholder background and, unless hidden, a progress
 * view; the Glide target swaps in the final background and hides the progress view when the image
 * arrives. Loading and all state updates are skipped while the hosting Activity is finishing or
 * destroyed.
 */
package com.cydelor.advanceditor.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.cydelor.advanceditor.bean.ResDownloadBean
import com.cydelor.advanceditor.photoedit.R
import com.cydelor.advanceditor.util.DisplayUtils

class EffectItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  private var backgroundView: View? = null
  private var progressView: View? = null
  private var thumbView: ImageView? = null
  private var nameView: TextView? = null
  private var selectView: ImageView? = null
  private var selectIconView: ImageView? = null
  private var downloadView: ImageView? = null
  private var proView: ImageView? = null
  private var loadingBar: ProgressBar? = null
  private var loadingMask: View? = null

  /**
   * Returns null until bindViews has run, or when the layout has no such id.
   */
  fun getBackgroundView(): View? {
    return backgroundView
  }

  fun getProgressView(): View? {
    return progressView
  }

  /**
   * thumbView serves as the marker that lookups are done, so a layout without iv_thumb repeats
   * every lookup on each call.
   */
  fun bindViews() {
    if (thumbView == null) {
      backgroundView = itemView.findViewById(R.id.bg)
      progressView = itemView.findViewById(R.id.pb)
      thumbView = itemView.findViewById(R.id.iv_thumb)
      nameView = itemView.findViewById(R.id.tv_name)
      selectView = itemView.findViewById(R.id.fg_select)
      selectIconView = itemView.findViewById(R.id.fg_select_ic)
      downloadView = itemView.findViewById(R.id.iv_download)
      proView = itemView.findViewById(R.id.iv_pro)
      loadingBar = itemView.findViewById(R.id.pb_loading)
      loadingMask = itemView.findViewById(R.id.v_loading_mask)
    }
  }

  fun bind(
      item: ResDownloadBean,
      progressHidden: Boolean,
      position: Int,
      multiExplore: Boolean,
      selectable: Boolean
  ) {
    bindViews()
    // Recycled holders may still carry the loaded background of an earlier item, so the
    // placeholder is set before loading starts.
    backgroundView?.setBackgroundResource(R.drawable.adedit_effect_editor_ic_placeholder_bg)
    setVisible(progressView, !progressHidden)
    // The item view must have been inflated with an Activity context, or this cast throws
    // ClassCastException.
    val activity = itemView.context as Activity
    // Glide.with rejects a destroyed Activity. When this check fails, the recycled row keeps the
    // text and indicators it showed last.
    if (!activity.isFinishing && !activity.isDestroyed) {
      Glide.with(activity)
          .load(item.getThumbUrl())
          .apply(
              RequestOptions.bitmapTransform(RoundedCorners(DisplayUtils.dpToPx(4))).diskCacheStrategy(DiskCacheStrategy.ALL))
          .into(object : DrawableImageViewTarget(thumbView!!) {
            // Runs only on a successful load, so a failed load leaves the placeholder and the
            // progress view in place.
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
              super.onResourceReady(resource, transition)
              backgroundView?.setBackgroundResource(R.drawable.adedit_effect_editor_flaot_item_bg)
              setVisible(progressView, false)
            }
          })
      nameView?.let {
        it.text = item.getResName()
        // Selectable rows use white text, and the others use the grey colour resource.
        when (selectable) {
          true -> it.setTextColor(ContextCompat.getColor(it.context, R.color.white))
          else -> it.setTextColor(ContextCompat.getColor(it.context, R.color.color_4D4D4D))
        }
      }
      setVisible(selectView, item.isSelected())
      setVisible(selectIconView, item.isSelected())
      // Operator precedence makes this (multiExplore && position == 0) || item.isDownloaded().
      val isOriginal = multiExplore && (position == 0) || item.isDownloaded()
      // If isOriginal is true, all three download indicators are hidden. Otherwise a downloading
      // item shows the bar and mask, and an item that is not downloading shows the download icon.
      // For example, row 0 in multi-explore, not downloaded, shows none of them.
      setVisible(downloadView, !item.isDownloading && !isOriginal)
      setVisible(proView, item.isPro())
      setVisible(loadingBar, item.isDownloading && !isOriginal)
      setVisible(loadingMask, item.isDownloading && !isOriginal)
    }
  }

  /**
   * INVISIBLE keeps the space of hidden views, so the row layout does not shift between states.
   */
  private fun setVisible(view: View?, visible: Boolean) {
    view?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }
}
