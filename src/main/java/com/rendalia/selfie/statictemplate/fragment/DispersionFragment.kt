/*
 * Shows a horizontal list of dispersion shard shapes and reports the user's choice through a
 * DispersionListener. newInstance stores the starting index in the arguments. In onViewCreated,
 * initItems reads that index and copies the shared companion items into itemList with that entry
 * marked selected. setupViews then builds the adapter over itemList. Each tap moves the selection,
 * animates the old and new holders, scrolls the list and calls onItemSelected; the bottom bar's
 * two buttons call onConfirm or onApply(selectedIndex) and then pop the fragment off the back
 * stack.
 */
package com.rendalia.selfie.statictemplate.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melnetor.ui.CenterLayoutManager
import com.melnetor.util.ClickThrottle
import com.melnetor.util.HandlerUtils
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.adapter.DispersionAdapter
import com.rendalia.selfie.statictemplate.adapter.DispersionItem
import com.rendalia.selfie.statictemplate.adapter.DispersionViewHolder
import com.rendalia.selfie.statictemplate.view.TemplateEditorBottom

@Suppress("DEPRECATION")
class DispersionFragment : Fragment() {


    /**
     * Set by the host; when null, taps and bottom-bar buttons still update the list and pop the
     * fragment but report nothing.
     */
    var listener: DispersionListener? = null

    /**
     * Holds the same DispersionItem objects as the companion items array, so a selected flag
     * changed here is changed for every instance of this fragment.
     */
    private val itemList = mutableListOf<DispersionItem>()

    private lateinit var mAdapter: DispersionAdapter

    /**
     * True while a selection margin animation is running.
     */
    private var animating = false

    /**
     * Position in itemList of the current choice; the click handler uses it to index itemList
     * directly, and it is the value passed to onApply.
     */
    var selectedIndex = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.effect_editor_dispersion_sub_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initItems must run first, because the adapter created in setupViews wraps itemList and
        // the initial scroll uses selectedIndex.
        initItems()
        setupViews()
        // A smooth scroll through the layout manager set in setupViews is posted 100 ms later,
        // after the immediate scrollToPosition done there.
        requireView().findViewById<RecyclerView>(R.id.rv)?.let { rv ->
            HandlerUtils.postDelayed({
                rv.layoutManager?.smoothScrollToPosition(rv, RecyclerView.State(), selectedIndex)
            },100)
        }
    }

    private fun initItems() {
        // A missing argument falls back to index 0; for example newInstance(3) marks the leaf2
        // entry selected.
        selectedIndex = arguments?.getInt("KEY_EFFECT_EDITOR_DISPERSION_INDEX") ?: 0
        itemList.clear()
        // For an index from 0 to 9 exactly one entry ends up selected, and the flags are written
        // onto the companion array's objects themselves.
        items.forEachIndexed { index, dispersionItem ->
            items[index].selected = selectedIndex == index
            itemList.add(dispersionItem)
        }
    }


    /**
     * Animates the holder's root top margin over 300 ms, from dp_13 to dp_5 when selecting and
     * from dp_5 to dp_13 when deselecting, while the selection background fades to alpha 1 or 0. A
     * null holder, which the click handler can get for an item with no bound view, does nothing.
     */
    private fun animateSelection(selected: Boolean, holder: DispersionViewHolder?) {
        if (holder == null) return
        val view = holder.rootView
        val animator = if (selected) {
            ValueAnimator.ofInt(
                resources.getDimensionPixelOffset(R.dimen.dp_13),
                resources.getDimensionPixelOffset(R.dimen.dp_5)
            )
        } else {
            ValueAnimator.ofInt(
                resources.getDimensionPixelOffset(R.dimen.dp_5),
                resources.getDimensionPixelOffset(R.dimen.dp_13)
            )
        }

        animator.apply {
            duration = 300
            addUpdateListener { animation ->
                updateTopMargin(view, animation)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }

                // The select point is toggled only after the margin has settled, and
                // notifyDataSetChanged then rebinds every item from the updated selected flags.
                override fun onAnimationEnd(animation: Animator) {
                    if (selected) {
                        holder.selectPoint?.setVisibility(View.VISIBLE)
                    } else {
                        holder.selectPoint?.setVisibility(View.GONE)
                    }
                    mAdapter.notifyDataSetChanged()
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
        // 选中背景的渐变动画
        holder.selectBackground?.let { bgView ->
            bgView.animate()?.setDuration(300)?.alpha(if (selected) 1f else 0f)?.start()
        }
    }

    /**
     * Only ConstraintLayout params receive the animated value; assigning layoutParams again
     * requests a layout so each frame's margin is applied.
     */
    private fun updateTopMargin(view: RelativeLayout?, animation: ValueAnimator) {
        val value = animation.animatedValue
        val params = view?.layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.topMargin = value as Int
        }
        view?.layoutParams = params
    }

    private fun setupViews() {
        requireView().apply {
            findViewById<View>(R.id.root).run {
                // 空点击监听，拦截点击事件
                setOnClickListener {
                }
            }
            findViewById<RecyclerView>(R.id.rv)!!.apply {
                layoutManager = CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                // On a tap the old item is unflagged and, if its holder is present and chosen,
                // animated back. The tapped position then becomes selectedIndex, is flagged and
                // animated, is scrolled to, and is reported through onItemSelected.
                mAdapter =
                    DispersionAdapter(itemList, clickListener = { position ->
                        itemList[selectedIndex].selected = false
                        val oldHolder = (this.adapter as DispersionAdapter).getHolder(selectedIndex)
                        if (oldHolder != null){
                            if (oldHolder.chosen){
                                animateSelection(false, oldHolder)
                            }
                        }
                        selectedIndex = position
                        itemList[position].selected = true
                        (this.adapter as DispersionAdapter).getHolder(selectedIndex)?.let { holder ->
                            animateSelection(true, holder)
                        }
                        layoutManager?.smoothScrollToPosition(
                            this@apply, RecyclerView.State(), position
                        )
                        listener?.onItemSelected(position)
                    })
                adapter = mAdapter
                addItemDecoration(SpacingDecoration(this, this@DispersionFragment))
                // Jumps without animation so the initial selection is on screen before the delayed
                // smooth scroll from onViewCreated.
                scrollToPosition(selectedIndex)
            }
            findViewById<TemplateEditorBottom>(R.id.bottom_layout)!!.apply {
                setTitle(this@DispersionFragment.resources.getString(R.string.dispersion_shards))
                setListener(object : TemplateEditorBottom.BottomActionListener {
                    override fun onBackClick() {
                        // A tap that ClickThrottle.tryPassInterval(500) rejects is dropped before
                        // the listener or the back stack is touched.
                        if (!ClickThrottle.tryPassInterval(500)) {
                            return
                        }
                        // Back reports onConfirm rather than onApply, then leaves the fragment.
                        listener?.onConfirm()
                        requireFragmentManager().popBackStack()
                    }

                    override fun onSelectClick() {
                        if (!ClickThrottle.tryPassInterval(500)) {
                            return
                        }
                        // Apply passes the current selectedIndex, for example 1 after the petal
                        // item was tapped.
                        listener?.onApply(selectedIndex)
                        requireFragmentManager().popBackStack()
                    }
                })
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Gives the first item the dp_12 left offset and the last item the dp_12 right offset, reading
     * the item count from the fragment's itemList. The second check decides the right offset of
     * every item, including the first, so all other items get dp_0 on the right.
     */
    class SpacingDecoration(val recyclerView: RecyclerView,val fragment: DispersionFragment) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_12)
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_8)
            } else {
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_0)
            }
            // With a single item both checks match, so that item gets dp_12 on both sides.
            if (parent.getChildAdapterPosition(view) == fragment.itemList.size-1) {
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_12)
            }else{
                outRect.right = recyclerView.resources.getDimensionPixelOffset(R.dimen.dp_0)
            }
        }
    }

    companion object {

        /**
         * Ten entries, each with a preview drawable, an asset path under dispersion/ and a
         * selected flag; list positions index this array, so 0 is triangle and 9 is snow.
         */
        val items = arrayOf(
            DispersionItem(R.drawable.dispersion_fragment_triangle,"dispersion/spirit_sequence_triangle_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_petal,"dispersion/spirit_sequence_petal_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_star,"dispersion/spirit_sequence_star_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_leaf2,"dispersion/spirit_sequence_leaf2_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_oval,"dispersion/spirit_sequence_oval_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_plume,"dispersion/spirit_sequence_plume_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_flower,"dispersion/spirit_sequence_flower_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_leaf1,"dispersion/spirit_sequence_leaf1_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_pentagram,"dispersion/spirit_sequence_pentagram_05.webp",false),
            DispersionItem(R.drawable.dispersion_fragment_snow,"dispersion/spirit_sequence_snow_05.webp",false)
        )

        private val shapeNames =
            arrayOf("triangle", "star", "oval", "petal", "plume","leaf1","leaf2","pentagram","snow","flower")

        /**
         * partNum is the index to preselect, stored under the key that initItems reads.
         */
        fun newInstance(partNum: Int): DispersionFragment {
            return DispersionFragment().apply {
                arguments = Bundle().apply { putInt("KEY_EFFECT_EDITOR_DISPERSION_INDEX", partNum) }
            }
        }
    }
}
