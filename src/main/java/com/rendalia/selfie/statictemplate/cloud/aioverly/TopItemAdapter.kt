/*
 * Shows template items as circular previews and keeps a map from adapter position to the holder
 * currently bound there, so a change of selectedPosition can fade the selection frame on visible
 * holders without rebinding them. Replacing items clears that map and sets selectionShown to
 * false. The next selectedPosition assignment then runs its fade even if the value is unchanged.
 * Binding sets the preview, the selection alpha, the click handler, the download state and the
 * charge tag from each item.
 */
package com.rendalia.selfie.statictemplate.cloud.aioverly

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.bean.TemplateItem
import com.melnetor.selfie.AppConfig
import com.melnetor.ui.SectorProgressBar
import com.rendalia.selfie.statictemplate.R
import com.facebook.drawee.view.SimpleDraweeView

class TopItemAdapter : RecyclerView.Adapter<TopItemAdapter.TopItemViewHolder>() {
    /**
     * False only between an items replacement and the next selectedPosition assignment, which
     * forces that assignment to animate even when its value equals the old one.
     */
    private var selectionShown: Boolean = true
    /**
     * Holds only positions that are bound right now; a selected position with no entry is skipped
     * by animateAlpha and picks up its alpha at bind time instead.
     */
    private val holderMap: HashMap<Int, TopItemViewHolder> = hashMapOf()
    /**
     * Read when the click happens, so toggling it takes effect without a rebind.
     */
    var clickBlocked: Boolean = false
    var listener: OnItemClickListener? = null
    var items: List<TemplateItem> = emptyList()
        set(value) {
            // The identity check means reassigning the same list instance after changing it in
            // place neither clears the map nor refreshes the list.
            if (field !== value) {
                selectionShown = false
                holderMap.clear()
                field = value
                notifyDataSetChanged()
            }
        }
    var selectedPosition: Int = -1
        set(value) {
            val cur: Int = field
            // Example: moving from 2 to 5 fades the holder at 2 to 0 and the holder at 5 to 1;
            // setting -1 only fades out the old one.
            if (cur != value || !selectionShown) {
                selectionShown = true
                field = value
                if (cur >= 0) {
                    animateAlpha(false, holderMap.get(cur))
                }
                if (value >= 0) {
                    animateAlpha(true, holderMap.get(value))
                }
            }
        }
    val selectedItem: TemplateItem?
        get() = items.getOrNull(selectedPosition)

    private fun animateAlpha(show: Boolean, holder: TopItemViewHolder?) {
        // Off-screen positions have no holder, so there is nothing to animate.
        holder ?: return
        holder.frameCircle.animate().alpha(if (show) 1.0f else 0.0f).setDuration(300).start()
    }

    override fun onBindViewHolder(holder: TopItemViewHolder, position: Int) {
        // Holders are recycled, so the holder's previous position key is dropped before it is
        // mapped to the position it is now bound to.
        holderMap.values.remove(holder)
        holderMap.put(position, holder)
        val item: TemplateItem = items.get(position)
        holder.circleImage.setImageURI(item.v1PreviewUrl)
        // Set directly rather than animated, so a recycled holder drops whatever alpha it showed
        // for its old position.
        holder.frameCircle.alpha = if (selectedPosition == position) 1.0f else 0.0f
        // The listener gets the position and item captured at bind time.
        holder.itemView.setOnClickListener {
            if (!clickBlocked) {
                listener?.onItemClick(position, item)
            }
        }

        val downloaded: Boolean = TemplateDownloader.isDownloaded(item)
        // Three cases: if downloaded, both indicators are hidden; if started but not done, the
        // progress is shown; otherwise the download icon is shown.
        val downloading: Boolean = item.isStartDownload && !downloaded
        holder.downloadIcon.visibility = if (!downloaded && !downloading) View.VISIBLE else View.GONE
        holder.loadingProgress.visibility = if (downloading) View.VISIBLE else View.GONE
        val proTag: ImageView = holder.proTag
        // The tag shows only for a non-empty charge level when the user is not VIP; a blank charge
        // level gets the ad icon, and any other level gets the pro icon.
        val visibility: Int = if (!item.isChargeLevelEmpty && !AppConfig.getInstance().isVip) {
            if (item.isChargeLevelBlank) {
                proTag.setImageResource(com.rendalia.selfie.mv.R.mipmap.template_ic_ad)
            } else {
                proTag.setImageResource(com.rendalia.selfie.mv.R.drawable.template_ic_pro)
            }
            View.VISIBLE
        } else {
            View.GONE
        }
        proTag.visibility = visibility
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopItemViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.aioverly_top_item, parent, false)
        return TopItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open class TopItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val circleImage: SimpleDraweeView = itemView.findViewById(R.id.iv_circle)
        val downloadIcon: ImageView = itemView.findViewById(R.id.iv_download)
        val frameCircle: FrameLayout = itemView.findViewById(R.id.fr_circle)
        val loadingProgress: SectorProgressBar = itemView.findViewById(R.id.pb_loading)
        var proTag: ImageView = itemView.findViewById(R.id.proTag)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: TemplateItem)
    }

}
