/*
 * Shows a row of age-style items (CloudBean) in a RecyclerView, each with an icon, a label, a pro
 * or ad badge and an animated selection highlight. onBindViewHolder records which holder shows
 * each position in boundHolders and applies the selected or unselected layout at once. Assigning
 * selectedPosition animates the old and new bound holders through animateSelection, whose frame
 * callbacks rewrite ConstraintLayout margins. Replacing dataList clears that map and marks the
 * selection as not applied, so the next assignment runs even for the same index. A click only
 * reports to listener; selectedPosition changes only when it is assigned.
 */
package com.rendalia.selfie.statictemplate.cloud

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.selfie.AppConfig
import com.rendalia.selfie.statictemplate.R
import com.facebook.drawee.view.SimpleDraweeView
import com.cydelor.common.utils.Logger
import java.util.Locale

abstract class CloudAgeAdapter(assetDir: String = "") : RecyclerView.Adapter<CloudAgeAdapter.ViewHolder>() {

    private val assetPrefix = "asset:///$assetDir/"

    /**
     * Tag for the Logger calls made on bind and on a repeated data source.
     */
    abstract val logTag: String

    /**
     * Keys are matched against the lowercased shortStyle; a style with no key leaves the label
     * text as the layout had it.
     */
    protected var ageLabels: Map<String, Int> = mapOf(
        "child" to R.string.str_age_child,
        "youth" to R.string.str_age_youth,
        "midlife" to R.string.str_age_midlife,
        "old1" to R.string.str_age_old1,
        "old2" to R.string.str_age_old2
    )

    /**
     * Each lookup uses !!, so inflating a layout that lacks any of these ids fails when the holder
     * is created. isSelected records whether the holder currently shows the selected state.
     */
    open class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<SimpleDraweeView>(R.id.iv_icon)!!
        val selectPoint = itemView.findViewById<CardView>(
            R.id.select_point
        )!!
        val nameText = itemView.findViewById<TextView>(
            R.id.tv_name
        )!!
        val rootView = itemView.findViewById<RelativeLayout>(
            R.id.root_view
        )!!

        val selectBackground = itemView.findViewById<ImageView>(
            R.id.iv_select_background
        )!!

        val proIcon = itemView.findViewById<ImageView>(R.id.iv_pro)!!

        var isSelected = false
    }

    /**
     * Only onAnimationEnd acts: it shows the selection point when selecting and removes it (GONE)
     * when deselecting, after the top-margin animation.
     */
    private class SelectAnimatorListener(private val holder: ViewHolder, private val selected: Boolean) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            if (selected) {
                holder.selectPoint.visibility = View.VISIBLE
            } else {
                holder.selectPoint.visibility = View.GONE
            }
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}
    }

    /**
     * When true, previewUrl is treated as a path under the asset prefix rather than a full URI.
     */
    @JvmField
    var useAssetPath = false

    @JvmField
    var listener: OnItemClickListener? = null

    /**
     * Starts at 0, so the first item shows as selected on first bind. A repeated value returns
     * early unless dataList was replaced since the last assignment. For example, going from 2 to 5
     * animates the holder at 2 out if it is bound and marked selected, and the holder at 5 in if
     * it is bound; an unbound position is drawn selected when it is next bound. A negative value
     * deselects the old item without selecting anything.
     */
    var selectedPosition = 0
        set(value) {
            val oldPos = field
            if (oldPos == value && selectionApplied) {
                return
            }
            selectionApplied = true
            field = value

            //change the last selected item
            if (oldPos >= 0 && boundHolders[oldPos] != null && boundHolders[oldPos]?.isSelected == true) {
                animateSelection(false, boundHolders[oldPos])
            }

            //change the new selected item
            if (field >= 0) {
                animateSelection(true, boundHolders[field])
            }
        }

    /**
     * False after dataList is replaced, true again after the next selectedPosition assignment.
     */
    private var selectionApplied = true

    /**
     * Maps an adapter position to the holder last bound there; the setter uses it to reach only
     * items that have views.
     */
    private val boundHolders = HashMap<Int, ViewHolder>()

    /**
     * While true, item clicks are dropped before reaching listener.
     */
    @JvmField
    var clickLocked = false

    /**
     * A null holder (position not bound) is ignored. Four 300 ms animations run together: root top
     * margin from dp_14 to dp_4, name bottom margin from dp_20 to dp_0, name fading out and the
     * selection background fading in; deselecting runs each in reverse.
     */
    private fun animateSelection(isSelected: Boolean, holder: ViewHolder?) {
        if (holder == null) return
        // Set at once rather than at animation end, so a following setter call already sees the
        // new state.
        holder.isSelected = isSelected
        val rootView = holder.rootView
        //top margin anim
        val animator: ValueAnimator = if (isSelected) {
            ValueAnimator.ofInt(rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_14),rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_4))
        } else {
            ValueAnimator.ofInt(rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_4),rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_14))
        }
        animator.duration = 300
        animator.addUpdateListener { updateTopMargin(rootView, it) }
        // The selection point changes visibility only when this animation ends.
        animator.addListener(SelectAnimatorListener(holder, isSelected))
        animator.start()

        //text bottom margin anim
        val nameText = holder.nameText
        val bottomMarginAnim: ValueAnimator
        bottomMarginAnim = if (isSelected) {
            ValueAnimator.ofInt(nameText.context.resources.getDimensionPixelOffset(R.dimen.dp_20),nameText.context.resources.getDimensionPixelOffset(R.dimen.dp_0))
        } else {
            ValueAnimator.ofInt(nameText.context.resources.getDimensionPixelOffset(R.dimen.dp_0),nameText.context.resources.getDimensionPixelOffset(R.dimen.dp_20))
        }
        bottomMarginAnim.duration = 300
        bottomMarginAnim.addUpdateListener {

            updateBottomMargin(nameText, it)
        }
        bottomMarginAnim.start()

        //text transparency animation
        val alpha = if (isSelected) 0f else 1f
        nameText.animate().alpha(alpha).setDuration(300).start()

        //Highlight the shader
        holder.selectBackground.animate().setDuration(300).alpha(
            if (isSelected) 1f else 0f
        ).start()
    }

    /**
     * Only ConstraintLayout params take the margin; assigning layoutParams back makes the view lay
     * out again on each frame.
     */
    private fun updateTopMargin(rootView: RelativeLayout, valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue
        val layoutParams = rootView.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) layoutParams.topMargin = value as Int
        rootView.layoutParams = layoutParams
    }

    /**
     * Same per-frame margin update as updateTopMargin, for the label's bottom margin.
     */
    private fun updateBottomMargin(textView: TextView, valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue
        val layoutParams = textView.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) layoutParams.bottomMargin = value as Int
        textView.layoutParams = layoutParams
    }

    /**
     * The check is by identity, so the same list instance is skipped even if its contents changed,
     * while a new list with equal contents triggers a full reset. selectedPosition is kept, so the
     * same index stays selected in the new list.
     */
    var dataList: List<CloudBean> = emptyList()
        set(value){
            if (field === value) {
                Logger.log(logTag, "Same data source!")
                return
            }
            selectionApplied = false
            boundHolders.clear()
            field = value
            notifyDataSetChanged()
        }

    interface OnItemClickListener {
        fun onItemSelected(pos: Int, stBean: CloudBean)
    }

    /**
     * Returns null for a negative index or one past the end, for example after a shorter list
     * replaces a longer one.
     */
    fun getSelectedBean(): CloudBean? {
        if(selectedPosition >= 0 && dataList.size > selectedPosition){
            return dataList[selectedPosition]
        }
        return null
    }

    private fun resolveUrl(url: String) = "$assetPrefix$url"

    /**
     * Every row uses the single age_edit_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.age_edit_item, parent, false))

    /**
     * Lowercases with the default locale before the lookup; subclasses can override it to label
     * items another way.
     */
    protected open fun bindLabel(holder: ViewHolder, stBean: CloudBean) {
        ageLabels[stBean.shortStyle.lowercase(Locale.getDefault())]?.let {
            holder.nameText.text = holder.itemView.context.getString(it)
        }
    }

    /**
     * A recycled holder is first removed from the position it showed before, so the setter never
     * animates a view that now shows another item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        boundHolders.values.remove(holder)
        boundHolders[position] = holder

        val stBean = dataList[position]
        Logger.log(logTag, "Icon url " + stBean.previewUrl)
        holder.icon.setImageURI(
           if (useAssetPath) resolveUrl(stBean.previewUrl) else stBean.previewUrl)
        bindLabel(holder, stBean)
        val layoutParams = holder.rootView.layoutParams
        // Applies the end values of animateSelection directly, so binding draws the final state
        // without animating.
        if (selectedPosition == position) {
            holder.selectPoint.visibility = View.VISIBLE
            holder.selectBackground.alpha = 1f
            holder.nameText.alpha = 0f
            if (layoutParams is ConstraintLayout.LayoutParams)
                layoutParams.topMargin = holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_4)
            val nameTextLayoutParams = holder.nameText.layoutParams
            if (nameTextLayoutParams is ConstraintLayout.LayoutParams)
                nameTextLayoutParams.bottomMargin = holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_0)
            holder.isSelected = true
        } else {
            holder.selectPoint.visibility = View.GONE
            holder.selectBackground.alpha = 0f
            if (layoutParams is ConstraintLayout.LayoutParams)
                layoutParams.topMargin = holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_14)
            holder.nameText.alpha = 1f
            val layoutParams1 = holder.nameText.layoutParams
            if (layoutParams1 is ConstraintLayout.LayoutParams)
                layoutParams1.bottomMargin = holder.rootView.context.resources.getDimensionPixelOffset(R.dimen.dp_20)
            holder.isSelected = false
        }
        holder.selectPoint.visibility = if(selectedPosition == position) View.VISIBLE else View.GONE
        // The position and bean are captured at bind time.
        holder.itemView.setOnClickListener { onItemClick(this, position, stBean, it) }

        //Whether to show pro, and vip does not show pro icon.
        holder.proIcon.visibility = if (AppConfig.getInstance().isVip || stBean.isFree) View.GONE else View.VISIBLE

        //General pro, automatic self-adaptation
        if (!(AppConfig.getInstance().isVip || stBean.isFree)) {
            // The badge appears only for users who are not VIP on items that are not free;
            // ad-locked items get the ad icon, all others the pro icon.
            if (stBean.isAdLock) {
                holder.proIcon.setImageResource(com.rendalia.selfie.mv.R.mipmap.template_ic_ad)
            } else {
                holder.proIcon.setImageResource(com.rendalia.selfie.mv.R.drawable.template_ic_pro)
            }
        }
    }

    /**
     * Reads the lock through the adapter argument, which onBindViewHolder passes as this adapter.
     */
    private fun onItemClick(adapter: CloudAgeAdapter, pos: Int, stBean: CloudBean, view: View) {
        if (adapter.clickLocked) {
            return
        }
        listener?.onItemSelected(pos, stBean)
    }

    override fun getItemCount(): Int = dataList.size
}
