/*
 * Shows TemplateGroup icons in a RecyclerView with one selected item; the selected item has a
 * visible dot, an opaque background and a dp_9 top margin, while the others use dp_19 and a hidden
 * dot. onBindViewHolder records each bound holder by position, so setSelectedIndex can animate the
 * old and new visible items directly instead of rebinding them. Positions bound later get the
 * final state without any animation. Clicks go to itemClickListener unless clickDisabled is set,
 * and a pro or ad badge appears on groups that are not free when the user is not VIP.
 */
package com.rendalia.selfie.statictemplate.cloud.aioverly

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.bean.TemplateGroup
import com.melnetor.selfie.AppConfig
import com.rendalia.selfie.statictemplate.R
import com.facebook.drawee.view.SimpleDraweeView

class AiOverlyAdapter : RecyclerView.Adapter<AiOverlyAdapter.GroupViewHolder>() {
    /**
     * setSelectedIndex skips a repeated index only while this is true; the groups setter makes it
     * false, so selecting the same index after new data still runs the open animation.
     */
    private var selectionDirty = true
    /**
     * Starts at 0, so the first item shows as selected before any call; it is kept when groups
     * changes and may then point past the end.
     */
    private var selectedIndex = 0
    private var holders = HashMap<Int, GroupViewHolder>()
    var groups: List<TemplateGroup> = emptyList()
        set(value) {
            // The check compares identity, so passing the same list instance again does nothing;
            // contents changed in place only show up if a new list instance is assigned.
            if (field === value) {
                return
            }
            selectionDirty = false

            // Clear cached holders of previous data.
            holders.clear()

            field = value
            // Rebinds every position, and onBindViewHolder then fills holders again for the
            // visible items.
            notifyDataSetChanged()
        }
    @JvmField
    var itemClickListener: OnItemClickListener? = null
    @JvmField
    var clickDisabled = false

    /**
     * Returns null when selectedIndex is out of range for the current groups, for example after a
     * shorter list was assigned.
     */
    fun getSelectedGroup() = groups.getOrNull(selectedIndex)

    /**
     * For example, moving from 2 to 5 closes the cached holder at 2 and opens the cached holder at
     * 5; a position with no cached holder only changes the index, and its next bind shows the
     * state.
     */
    fun setSelectedIndex(index: Int) {
        val lastIndex = selectedIndex
        if (lastIndex == index && selectionDirty) return

        // Change state.
        selectionDirty = true
        selectedIndex = index

        // Update style of last holder.
        if (lastIndex >= 0 && holders[lastIndex] != null) {
            val lastHolder = holders[lastIndex]
            if (lastHolder != null && lastHolder.isSelected()) {
                animateSelection(open = false, holder = holders[lastIndex])
            }
        }

        // Update style of new holder.
        if (selectedIndex >= 0) {
            // The new holder is opened without checking its flag, so reopening after a data change
            // runs the animation again.
            animateSelection(open = true, holder = holders[selectedIndex])
        }
    }

    /**
     * Sets the holder's flag right away, then animates the top margin over 300 ms from dp_19 to
     * dp_9 when opening, or from dp_9 to dp_19 when closing, while the background fades at the
     * same time.
     */
    private fun animateSelection(open: Boolean, holder: GroupViewHolder?) {
        if (holder == null) return

        holder.setSelected(open)

        val rootView = holder.rootView
        val animator: ValueAnimator
        if (open) {
            animator = ValueAnimator.ofInt(
                rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_19),
                rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_9)
            )
        } else {
            animator = ValueAnimator.ofInt(
                rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_9),
                rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_19)
            )
        }
        animator.duration = 300
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue
            val layoutParams = rootView.layoutParams
            // Only ConstraintLayout params get the new margin; assigning the params back requests
            // a new layout so the change appears on each frame.
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin = value as Int
            }
            rootView.layoutParams = layoutParams
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The dot changes only when the animation ends, so a closing item keeps its dot
                // until the margin has finished moving.
                if (open) {
                    holder.selectPoint.setVisibility(View.VISIBLE)
                } else {
                    holder.selectPoint.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animator.start()

        holder.selectBackground.animate().alpha(if (open) 1.0f else 0.0f).setDuration(300).start()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.aioverly_bottom_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // A recycled holder is dropped from its old position first, so each view is cached under
        // one position only.
        holders.entries.removeAll { it.value === holder }
        holders[position] = holder

        val group = groups[position]
        holder.icon.setImageURI(group.smallImgUrl)

        val layoutParams = holder.rootView.layoutParams
        // Sets the same values the animation ends on, so a rebound item matches the one that was
        // animated.
        if (selectedIndex == position) {
            holder.selectPoint.visibility = View.VISIBLE
            holder.selectBackground.alpha = 1f
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin =
                    holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_9)
            }
            holder.setSelected(true)
        } else {
            holder.selectPoint.visibility = View.GONE
            holder.selectBackground.alpha = 0f
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin =
                    holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_19)
            }
            holder.setSelected(false)
        }
        holder.selectPoint.visibility = if (selectedIndex == position) View.VISIBLE else View.GONE
        // The listener receives the position and group captured during this bind.
        holder.itemView.setOnClickListener {
            if (clickDisabled) return@setOnClickListener

            itemClickListener?.onItemClick(position, group)
        }
        var proVisibility = View.GONE
        // For example, a group that is not free with isFreeOfCharge true shows the ad icon to a
        // non-VIP user; the same group shows no badge for a VIP user.
        if (!group.isFree && !AppConfig.getInstance().isVip) {
            if (group.isFreeOfCharge) {
                holder.proBadge.setImageResource(com.rendalia.selfie.mv.R.mipmap.template_ic_ad)
            } else {
                holder.proBadge.setImageResource(com.rendalia.selfie.mv.R.drawable.template_ic_pro)
            }
            proVisibility = View.VISIBLE
        }
        holder.proBadge.visibility = proVisibility
    }

    override fun getItemCount() = groups.size

    /**
     * Looks up its views once; the selected flag is separate from the view state and is what
     * setSelectedIndex reads.
     */
    open class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField
        val icon: SimpleDraweeView
        @JvmField
        val selectPoint: CardView
        private var selected = false
        @JvmField
        val rootView: RelativeLayout
        @JvmField
        val selectBackground: ImageView
        @JvmField
        var proBadge: ImageView

        init {
            icon = itemView.findViewById(R.id.iv_icon)
            selectPoint = itemView.findViewById(R.id.select_point)
            rootView = itemView.findViewById(R.id.root_view)
            selectBackground = itemView.findViewById(R.id.iv_select_background)
            proBadge = itemView.findViewById(R.id.iv_pro)
        }

        fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        fun isSelected(): Boolean {
            return this.selected
        }
    }

    /**
     * Called with the bound position and its group when an item is tapped and clicks are enabled.
     */
    interface OnItemClickListener {
        fun onItemClick(index: Int, bean: TemplateGroup)
    }
}
