package com.rendalia.selfie.statictemplate.cloud

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rendalia.selfie.statictemplate.R

/**
 * The style list of a cloud edit screen: one preview per CloudBean, from the app's assets under
 * assetName when useAssetPath is set, else from its previewUrl; the selected item is marked and a
 * tap is reported to the listener.
 */
abstract class CloudAdapter(private val assetName: String) : RecyclerView.Adapter<CloudAdapter.CloudViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, cloudBean: CloudBean)
    }

    var listener: OnItemClickListener? = null
    var useAssetPath = false
    /** While a style is being made, taps on the list are ignored. */
    var dataStale = false
    var items: List<CloudBean> = emptyList()
        private set
    private var selectedPosition = RecyclerView.NO_POSITION

    val selectedItem: CloudBean?
        get() = items.getOrNull(selectedPosition)

    abstract fun getLogTag(): String

    open fun inflateItemView(parent: ViewGroup, viewType: Int): CloudViewHolder =
        CloudViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.barbie_edit_item, parent, false))

    fun setItems(items: List<CloudBean>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudViewHolder = inflateItemView(parent, viewType)

    override fun onBindViewHolder(holder: CloudViewHolder, position: Int) {
        val bean = items[position]
        holder.preview?.let { preview ->
            if (useAssetPath) {
                preview.context.assets.open("$assetName/${bean.previewUrl}").use {
                    preview.setImageBitmap(BitmapFactory.decodeStream(it))
                }
            } else {
                Glide.with(preview).load(bean.previewUrl).into(preview)
            }
        }
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener { if (!dataStale) listener?.onItemClick(holder.adapterPosition, bean) }
    }

    open class CloudViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val preview: ImageView? = itemView.findViewById(R.id.iv_cloud_preview)
    }
}
