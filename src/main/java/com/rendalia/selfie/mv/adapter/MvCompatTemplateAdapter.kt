/*
 * Drives a vertical list of templates with a header row at the top and a footer row at the bottom,
 * both represented by null entries that the templates setter adds around the supplied list. Row
 * positions map straight onto templates: view type 0 is position 0, type 2 is the last position,
 * and every row between is a template row whose caller-facing index is its position minus one. The
 * header row hosts a horizontal list backed by headerAdapter, and the outer list's scroll listener
 * shrinks that list's scale as the accumulated scroll offset grows. Clicks on template rows go to
 * the clickListener set through configureListeners, and clicks in the header's list go to
 * secondaryListener.
 */
package com.rendalia.selfie.mv.adapter

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.melnetor.bean.TemplateItem
import com.melnetor.selfie.AppConfig
import com.melnetor.ui.ScaleRecyclerView
import com.melnetor.util.CommonUtils
import com.melnetor.util.LayoutUtils
import com.rendalia.selfie.mv.R
import com.cydelor.common.utils.Logger
import com.cydelor.shop.extension.model.addCdnSuffix

class MvCompatTemplateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the two callbacks from one configureListeners call. Both start as no-ops, so invoking
     * them before they are set does nothing, and the private setters leave onClick and
     * onSecondaryClick as the only way to change them.
     */
    inner class ClickListeners {
        var clickListener: (Int, TemplateItem) -> Unit = { _, _ -> }
            private set
        var secondaryListener: (Int, TemplateItem) -> Unit = { _, _ -> }
            private set

        fun onClick(listener: (Int, TemplateItem) -> Unit) {
            clickListener = listener
        }

        fun onSecondaryClick(listener: (Int, TemplateItem) -> Unit) {
            secondaryListener = listener
        }
    }

    /**
     * Null until configureListeners runs, and the click handlers skip the callback while it is
     * null.
     */
    private var clickListeners: ClickListeners? = null
    /**
     * Holds a value only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Set by the scroll listener to whether the last scroll step moved down (dy > 0), and read by
     * onViewAttachedToWindow to decide whether a newly attached row animates.
     */
    var animateItems = false
    /**
     * Running sum of every dy the scroll listener has seen since attachment; it is never reset
     * here and drives the header scale.
     */
    var scrollOffset = 0

    companion object {
        private const val TAG = "MvCompatTemplateAdapter"
    }

    var templateId: String? = null

    /**
     * Builds a fresh ClickListeners on each call and replaces the previous one, so any callback
     * not set inside the new block falls back to the no-op default.
     */
    fun configureListeners(listenerBuilder: ClickListeners.() -> Unit) {
        clickListeners = ClickListeners().apply { listenerBuilder() }
    }

    // Clicks in the header's horizontal list are forwarded to the secondary listener
    val headerAdapter by lazy {
        // The lambda reads clickListeners when a click happens, not when this adapter is created,
        // so listeners configured after the first access still receive header clicks.
        TemplateAdapter().also {
            it.configure {
                onClick { position, item -> clickListeners?.secondaryListener?.invoke(position, item) }
            }
        }
    }

    /**
     * Starts empty with no header or footer rows, so the list shows nothing until a list is
     * assigned.
     */
    var templates = mutableListOf<TemplateItem?>()
        set(value) {
            // The assigned list itself is stored and then mutated, so the caller's list also gains
            // the two null entries. For example, a list of 3 items becomes 5 rows: header, three
            // templates, footer.
            field = value
            field.add(0, null)
            field.add(null)
            // The row count may differ from the previous list's, so every row is rebound.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mv_tem_header, parent, false)
                    .let {
                        // Exposes the header's horizontal list so the scroll listener can scale
                        // it; each newly created header replaces the previous reference.
                        headerRecyclerView = it.findViewById(R.id.rv_header)
                        HeaderViewHolder(it)
                    }
                    .also { viewHolder ->
                        viewHolder.itemView.setOnClickListener {
                            onHeaderClick(viewHolder, it)
                        }
                    }
            }

            1 -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_mv_tem_single, parent, false).let {
                        TemplateViewHolder(it)
                    }
                    .also { viewHolder ->
                        viewHolder.itemView.setOnClickListener {
                            onTemplateClick(viewHolder, it)
                        }
                        // The whole row and its use button both lead to the same clickListener
                        // call with the same arguments.
                        viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_use)
                            .setOnClickListener {
                                onUseClick(viewHolder, it)
                            }

                    }
            }

            else -> {
                LayoutInflater.from(parent.context)
                    .inflate(
                        if (AppConfig.getInstance().getViewCutoutHeight(parent.context) > 1) {
                            R.layout.item_mv_bang_footer
                        } else {
                            R.layout.item_mv_footer
                        }, parent, false
                    ).let { FooterViewHolder(it) }
            }
        }
    }

    private fun onTemplateClick(holder: TemplateViewHolder, view: View) {
        // The header occupies row 0, so the callback gets curPosition - 1. Tapping row 3 reports
        // index 2, counting from the first real template. A null entry or an out-of-range position
        // sends nothing.
        val curPosition = holder.layoutPosition
        clickListeners?.let { listeners ->
            templates.getOrNull(curPosition)?.let { template ->
                listeners.clickListener(curPosition - 1, template)
            }
        }
    }

    private fun onUseClick(holder: TemplateViewHolder, view: View) {
        // Uses the same lookup and shift as onTemplateClick, so the use button and the row body
        // report an identical position and item.
        val curPosition = holder.layoutPosition
        clickListeners?.let { listeners ->
            templates.getOrNull(curPosition)?.let { template ->
                listeners.clickListener(curPosition - 1, template)
            }
        }
    }

    /**
     * Unlike the template rows, this passes the layout position unshifted, and it fires only when
     * templates holds a non-null item at that position.
     */
    private fun onHeaderClick(holder: HeaderViewHolder, view: View) {
        val curPosition = holder.layoutPosition
        clickListeners?.let { listeners ->
            templates.getOrNull(curPosition)?.let { template ->
                listeners.clickListener(curPosition, template)
            }
        }
    }

    /**
     * Filled when the header view holder is created. Until then it is null, and the scroll
     * listener's setScale call is skipped.
     */
    var headerRecyclerView: ScaleRecyclerView? = null
        private set

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // Pixel size of the dp_115 dimension; five times this value is the scroll distance over
        // which the header scale falls from 1 to 0.
        var scaleDefViewHeight: Float =
            recyclerView.context.resources.getDimensionPixelSize(R.dimen.dp_115).toFloat()
        // A new listener is added on every attach and is not removed on detach.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Logger.d(TAG, "WTF onScrolled dy:${dy}")
                try {
                    animateItems = dy > 0
                    scrollOffset += dy
                    // After scrolling down by exactly one dp_115 height, scale is 1 - 1/5 = 0.8,
                    // and after five heights it reaches 0. Scrolling back past the start makes the
                    // offset negative and the value above 1, which the next line caps at 1.
                    var scale = 1 - (scrollOffset / (scaleDefViewHeight * 5))
                    headerRecyclerView?.setScale(if (scale > 1f) 1f else scale)
                } catch (e: Exception) {
                }
            }
        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Rows attached while scrolling down animate; rows attached while scrolling up or before
        // any scroll don't.
        if (animateItems) {
            AnimationUtils.loadAnimation(holder.itemView.context, R.anim.scale_up_animation).apply {
                // fillAfter keeps the animation's end state on the view once it finishes, instead
                // of snapping back.
                fillAfter = true
            }.let {
                holder.itemView.startAnimation(it)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            (holder is BaseViewHolder2 && getItemViewType(position) == 1) -> {
                holder.bind(position)
            }

            holder is HeaderViewHolder && getItemViewType(position) == 0 -> {
                holder.bindHeader()
            }

            // The footer has no data to bind.
            holder is FooterViewHolder && getItemViewType(position) == 2 -> {

            }
        }
    }

    override fun getItemCount(): Int {
        // Includes the header and footer nulls once templates has been assigned.
        return templates.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is checked first, so with only two rows position 0 is the header and position
        // 1 the footer.
        return when (position) {
            0 -> 0
            itemCount - 1 -> 2
            else -> 1
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids follow the row position rather than the item, so an item that moves to another row
        // gets a different id.
        return position.toLong()
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val horizontalList: ScaleRecyclerView =
            itemView.findViewById(R.id.rv_header)

        private var avatarText: AppCompatTextView =
            itemView.findViewById(R.id.tv_avatar)

        /**
         * Spaces the items of the header's horizontal list: a wider gap before the first item, a
         * narrower one before each later item, and a wider gap after the last item, all mirrored
         * to the other side in right-to-left layouts. The recyclerView parameter is used only to
         * read resources.
         */
        inner class HeaderItemDecoration(
            private val recyclerView: ScaleRecyclerView,
            private val adapter: MvCompatTemplateAdapter
        ) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (LayoutUtils.isRightToLeft()) {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_20)
                    } else {
                        outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_12)
                    }
                    // The last position comes from the size of headerAdapter.items. With a single
                    // item, position 0 gets both the leading and the trailing dp_20 gap.
                    if (parent.getChildAdapterPosition(view) == adapter.headerAdapter.items.size - 1) {
                        outRect.left = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_20)
                    }
                } else {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_20)
                    } else {
                        outRect.left = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_12)
                    }

                    if (parent.getChildAdapterPosition(view) == adapter.headerAdapter.items.size - 1) {
                        outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_20)
                    }
                }
            }

        }

        fun bindHeader() {
            horizontalList.apply {
                // The decoration count acts as a setup flag. Layout manager, adapter and
                // decoration are installed only the first time this list view is bound, so
                // rebinding doesn't stack decorations.
                if (itemDecorationCount == 0) {
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    adapter = headerAdapter//just inject an adapter
                    val decoration = HeaderItemDecoration(this, this@MvCompatTemplateAdapter)
                    addItemDecoration(decoration)
                }
            }
            avatarText.run {
                // Visibility follows the text the view already holds. With none, the label is
                // hidden and the header row gets a dp_8 top margin; otherwise the label is shown
                // and its text is replaced with the localized templateId.
                if (text.isNullOrEmpty()) {
                    visibility = View.GONE
                    (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                        topMargin = itemView.resources.getDimensionPixelOffset(R.dimen.dp_8)
                    }
                } else {
                    visibility = View.VISIBLE
                   text = CommonUtils.pickLocalizedString(templateId)
                }
            }
        }
    }

    /**
     * Base class for template rows. Its bind only tags the row view with the item's
     * videoPreviewUrl, and does nothing when the position holds no item.
     */
    open inner class BaseViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context
            get() {
                return itemView.context
            }

        open fun bind(position: Int) {
            templates.getOrNull(position)?.let {
                itemView.tag = it.videoPreviewUrl
            }
        }
    }

    /**
     * Binds one template row (thumbnail, name, use-button style and badge icons), all read from
     * templates at the bound position. It doesn't call the base bind.
     */
    inner class TemplateViewHolder(itemView: View) : BaseViewHolder2(itemView) {
        private val thumbImage: ImageView =
            itemView.findViewById(R.id.thumbImg1)
        private val useContainer: FrameLayout =
            itemView.findViewById(R.id.fl_use)
        private val nameText: AppCompatTextView =
            itemView.findViewById(R.id.tv_item_name)

        /**
         * On API levels above O_MR1, the name is held to one line and scales uniformly from 10 to
         * 17 sp in 1 sp steps. On older levels it keeps the layout's text settings.
         */
        init {
            nameText.apply {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    setMaxLines(1)
                    setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
                    setAutoSizeTextTypeUniformWithConfiguration(
                        10, 17, 1,
                        TypedValue.COMPLEX_UNIT_SP
                    )
                }
            }
        }

        override fun bind(position: Int) {
            // The position indexes templates directly, header null included, so row 1 binds the
            // first real item. A null or missing entry leaves the row as it was.
            val item = templates.getOrNull(position) ?: return
            // With an empty preview URL no load is started, so the image view keeps whatever it
            // last showed.
            if (!item.previewUrl.isNullOrEmpty()) {
                // 图片
                Glide.with(context).load(context.addCdnSuffix(item.previewUrl)).into(thumbImage)
            }
            // An empty display name gives the row its placeholder look: a color_mv_def_null name
            // background, the default use background and a hidden use label. Otherwise the row
            // gets a transparent name background, the selector background and a visible use label.
            // Both branches set every one of these, so a recycled row never keeps the other
            // branch's style.
            if (item.resShowName.isNullOrEmpty()) {
                nameText.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_mv_def_null
                    )
                )
                useContainer.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_def_item_use_bg
                )
                itemView.findViewById<AppCompatTextView>(R.id.tv_use).visibility = View.GONE
            } else {
                nameText.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_trans
                    )
                )
                useContainer.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.selector_item_temp_use
                )
                itemView.findViewById<AppCompatTextView>(R.id.tv_use).also {
                    it.visibility = View.VISIBLE
                    it.setText(R.string.str_use)
                }
            }
            nameText.text = CommonUtils.pickLocalizedString(item.resShowName)
            itemView.findViewById<ImageView>(R.id.newTag).apply {
                // Hot wins over new when both flags are set, and with neither flag the badge is
                // hidden.
                if (item.isSubscriptNew || item.isSubscriptHot) {
                    visibility = View.VISIBLE
                    if (item.isSubscriptHot) {
                        itemView.findViewById<ImageView>(R.id.newTag)
                            .setImageResource(R.drawable.icon_tem_hot_tag)
                    } else {
                        itemView.findViewById<ImageView>(R.id.newTag)
                            .setImageResource(R.drawable.icon_template_new_tag)
                    }
                } else {
                    visibility = View.GONE
                }
            }
            // The pro badge is hidden on every bind.
            itemView.findViewById<ImageView>(R.id.proTag).visibility = View.GONE

        }
    }
}
