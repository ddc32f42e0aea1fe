/*
 * Builds a privacy-policy dialog from settings gathered in a Builder. The setters only record
 * values. build() calls the private constructor, whose init block inflates the layout, copies
 * every setting into fields and applies them to the views at once. The link line becomes a
 * SpannableString in hideBottomUIMenu, where each keyword found gets a PrivacyClickableSpan and
 * the gaps between keywords get ColoredLinkSpan. The bottom button is given either a card color or
 * a gradient, plus a touch listener that dims it while pressed.
 */
package com.lanrovo.privacypolicy

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView

/**
 * The constructor is private, so Builder.build() is the only way to create one.
 */
class PrivacyPolicyDialog private constructor(builder: Builder) : BaseDialog(builder.context) {

    /**
     * Called on first show, after init has already filled the views;
     * setCanceledOnTouchOutside(false) keeps taps outside the dialog from dismissing it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(false)
    }

    /**
     * Each getter looks the view up again on every access and throws a NullPointerException if the
     * layout has no view with that id, so it works only after setContentView.
     */
    private val tv_title: TextView get() = findViewById<TextView>(R.id.tv_title)!!
    private val tv_content: TextView get() = findViewById<TextView>(R.id.tv_content)!!
    private val tv_privacy_policy_link: TextView get() = findViewById<TextView>(R.id.tv_privacy_policy_link)!!
    private val tv_bottom_button: TextView get() = findViewById<TextView>(R.id.tv_bottom_button)!!
    private val iv_close: ImageView get() = findViewById<ImageView>(R.id.iv_close)!!
    private val cl_dialog: CardView get() = findViewById<CardView>(R.id.cl_dialog)!!
    private val cl_bottom_button: CardView get() = findViewById<CardView>(R.id.cl_bottom_button)!!

    /**
     * These mirror the Builder's values; Builder defaults keep the numeric and color ones
     * non-null, which the !! uses in init depend on.
     */
    private var title: String? = null
    //圆角半径
    private var cornerRadius: Float? = null
    private var linkColor: Int? = null
    //圆角半径
    private var buttonCornerRadius: Float? = null
    private var bottomButtonBgColor: Int? = null
    private var bottomButtonTextColor: Int? = null
    private var bottomButtonText: String? = null
    private var content: String? = null
    private var closeButtonClickListener: View.OnClickListener? = null
    private var bottomButtonClickListener: View.OnClickListener? = null
    /**
     * This is the same list object as Builder.links, not a copy, so the sorting and removals in
     * hideBottomUIMenu change the Builder's list too.
     */
    private var links: MutableList<PrivacyItem>? = null
    private var linkContent: String? = null
    private var margin: Int? = null
    private var dimAmount: Float? = null

    /**
     * Read only when useGradient is true; Builder.setGradientColors sets all four together.
     */
    private var gradientStartColor: Int? = null
    private var gradientEndColor: Int? = null
    private var gradientOrientation: GradientDrawable.Orientation
    private var useGradient: Boolean = false

    //为链接内容中的关键字设置可点击的样式
    private fun hideBottomUIMenu() {
        // When linkContent is null or empty, tv_privacy_policy_link is left unchanged: no text,
        // spans or movement method are set.
        if (TextUtils.isEmpty(linkContent)) {
            return
        }
        // When the text ends with a keyword, the trailing space gives the last tail span one
        // character to cover; this also changes the linkContent field itself.
        linkContent = "$linkContent "
        val linkText: CharSequence? = linkContent
        val string = SpannableString(linkText)
        // Each keyword's priority becomes the index of its first occurrence in the padded text, or
        // -1 when it is absent, so only that first occurrence is linked.
        links?.forEach {
            it.priority = linkContent!!.indexOf(it.text!!)
        }
        // Relies on PrivacyItem being Comparable; the gap spans below treat the sorted list as
        // ordered by ascending priority.
        links!!.sort()
        // Removes every -1 entry in place, with count tracking removals so that i - count is the
        // original i-th item's current index; for example, priorities [-1, -1, 5] remove index 0
        // twice and keep 5.
        var count = 0
        for (i in 0 until links!!.size) {
            val priority = links!![i - count].priority
            if (-1 == priority) {
                links!!.removeAt(i - count)
                count++
            }
        }
        // Example: "Read Terms and Privacy" padded to 23 characters, with "Terms" at 5 and
        // "Privacy" at 15, gives plain 0-5, link 5-10, plain 10-15, link 15-22 and plain 22-23. If
        // no keywords remain, the text is still assigned, with no spans.
        for (i in 0 until links!!.size) {
            val itemBean = links!![i]
            // Only the first keyword can leave a leading gap; when it starts at 0 there is nothing
            // before it to style.
            if (i == 0 && (itemBean.priority == null || itemBean.priority != 0)) {
                string.setSpan(ColoredLinkSpan(context, R.color.text_color_black_85), 0, itemBean.priority!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val clickableSpan = PrivacyClickableSpan(context, linkColor!!, itemBean.clickListener)
            string.setSpan(clickableSpan, itemBean.priority!!, itemBean.priority!! + itemBean.text!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The last keyword's tail runs to the end of the padded text; otherwise the gap runs
            // to the next keyword's start. Overlapping keywords leave no gap, so none is styled.
            if (i == links!!.size - 1) {
                string.setSpan(ColoredLinkSpan(context, R.color.text_color_black_85), itemBean.priority!! + itemBean.text!!.length, linkContent!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (itemBean.priority!! + itemBean.text!!.length <= links!![i + 1].priority!!) {
                string.setSpan(ColoredLinkSpan(context, R.color.text_color_black_85),
                        itemBean.priority!! + itemBean.text!!.length, links!![i + 1].priority!!, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tv_privacy_policy_link.text = string
        tv_privacy_policy_link.movementMethod = LinkMovementMethod.getInstance()
        tv_privacy_policy_link.highlightColor = Color.TRANSPARENT // 设置点击后的颜色为透明

        // This replaces the LinkMovementMethod set above, so PrivacyLinkMovementMethod is the one
        // that handles touches on the spans.
        tv_privacy_policy_link.movementMethod = PrivacyLinkMovementMethod.getInstance();
    }

    init {
        this.setContentView(R.layout.dialog_privacypolicy)
        title = builder.title
        cornerRadius = builder.cornerRadius
        linkColor = builder.linkColor
        buttonCornerRadius = builder.buttonCornerRadius
        bottomButtonBgColor = builder.bottomButtonBgColor
        bottomButtonTextColor = builder.bottomButtonTextColor
        bottomButtonText = builder.bottomButtonText
        content = builder.content
        closeButtonClickListener = builder.closeButtonClickListener
        bottomButtonClickListener = builder.bottomButtonClickListener
        links = builder.links
        linkContent = builder.linkContent
        margin = builder.margin
        dimAmount = builder.dimAmount
        gradientStartColor = builder.gradientStartColor
        gradientEndColor = builder.gradientEndColor
        gradientOrientation = builder.gradientOrientation
        useGradient = builder.useGradient

        tv_title.text = title
        tv_content.text = content
        tv_bottom_button.text = bottomButtonText
        // If a listener was never set on the Builder, null is passed here and the view has no
        // click action.
        tv_bottom_button.setOnClickListener(bottomButtonClickListener)
        iv_close.setOnClickListener(closeButtonClickListener)
        //设置对话框的圆角半径
        cl_dialog.setRadius(cornerRadius!!)

        // The cast assumes cl_dialog's parent is a ConstraintLayout. Start/end and left/right
        // margins all get the same value, -1 unless setMargin was called.
        val params = cl_dialog.layoutParams as ConstraintLayout.LayoutParams
        params.marginStart = margin!!
        params.marginEnd = margin!!
        params.leftMargin = margin!!
        params.rightMargin = margin!!
        cl_dialog.layoutParams = params

        hideBottomUIMenu()
        setHorizontalPadding(0)
        setDimAmount(dimAmount!!)

        // The gradient below gets the same radius, so its fill follows the card's rounded corners.
        cl_bottom_button.setRadius(buttonCornerRadius!!)
        // With a gradient, the card's whole background drawable is replaced and
        // bottomButtonBgColor is ignored; without one, only the card color is set, from a color
        // resource id.
        if (useGradient) {
            val gradientDrawable = GradientDrawable(gradientOrientation, intArrayOf(
                    ContextCompat.getColor(context, gradientStartColor!!)
                    , ContextCompat.getColor(context, gradientEndColor!!)))
            gradientDrawable.cornerRadius = buttonCornerRadius!!
            cl_bottom_button.background = gradientDrawable
        } else {
            cl_bottom_button.setCardBackgroundColor(ContextCompat.getColor(context, bottomButtonBgColor!!))
        }

        tv_bottom_button.setTextColor(ContextCompat.getColor(context, bottomButtonTextColor!!))

        // ACTION_DOWN lowers the background alpha to 102 of 255 (40%), matching the text's 0.4,
        // and ACTION_UP restores both. Returning false leaves the event unconsumed, so the click
        // listener still fires.
        tv_bottom_button.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cl_bottom_button.background.alpha = 102
                        tv_bottom_button.alpha = 0.4f
                    }
                    MotionEvent.ACTION_UP -> {
                        cl_bottom_button.background.alpha = 255
                        tv_bottom_button.alpha = 1f
                    }
                }
                return false
            }
        })
    }

    /**
     * Collects settings through chainable setters that each return this; nothing is checked or
     * applied until build().
     */
    class Builder(context: Context) {

        internal val context: Context = context
        //界面标题
        internal var title: String? = null
        /**
         * The radii are pixel values for CardView.setRadius, and the color fields hold resource
         * ids.
         */
        internal var cornerRadius: Float? = 10f
        internal var linkColor: Int? = R.color.text_color_pink
        internal var buttonCornerRadius: Float? = 10f
        internal var bottomButtonBgColor: Int? = R.color.text_color_pink
        internal var bottomButtonTextColor: Int? = R.color.color_white
        internal var bottomButtonText: String? = null
        internal var content: String? = null
        internal var closeButtonClickListener: View.OnClickListener? = null
        internal var bottomButtonClickListener: View.OnClickListener? = null
        internal var links: MutableList<PrivacyItem>? = ArrayList()
        internal var linkContent: String? = null
        internal var margin: Int? = -1
        internal var dimAmount: Float? = 0.75f
        internal var gradientStartColor: Int? = R.color.text_color_pink
        internal var gradientEndColor: Int? = R.color.text_color_pink
        internal var gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT
        internal var useGradient: Boolean = false

        init {
            links?.clear()
        }

        fun setGradientColors(startColor: Int, endColor: Int, orientation: GradientDrawable.Orientation): Builder {
            useGradient = true
            gradientStartColor = startColor
            gradientEndColor = endColor
            gradientOrientation = orientation
            return this
        }

        fun setMargin(margin: Int): Builder {
            this.margin = margin
            return this
        }

        fun setCornerRadius(cornerRadius: Float): Builder {
            this.cornerRadius = cornerRadius
            return this
        }

        fun setLinkColor(linkColor: Int): Builder {
            this.linkColor = linkColor
            return this
        }

        fun setButtonCornerRadius(buttonCornerRadius: Float): Builder {
            this.buttonCornerRadius = buttonCornerRadius
            return this
        }
        fun setBottomButtonTextColor(bottomButtonTextColor: Int): Builder {
            this.bottomButtonTextColor = bottomButtonTextColor
            return this
        }

        fun setBottomButtonText(bottomButtonText: String): Builder {
            this.bottomButtonText = bottomButtonText
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setCloseButtonClickListener(closeButtonClickListener: View.OnClickListener): Builder {
            this.closeButtonClickListener = closeButtonClickListener
            return this
        }

        fun setBottomButtonClickListener(bottomButtonClickListener: View.OnClickListener): Builder {
            this.bottomButtonClickListener = bottomButtonClickListener
            return this
        }

        fun setLinkContent(linkContent: String): Builder {
            this.linkContent = linkContent
            return this
        }

        /**
         * Keywords are located and ordered only when the dialog is built; a keyword that does not
         * appear in the link content is dropped without error.
         */
        fun addLink(linkKeywordStr: String, clickListener: View.OnClickListener): Builder {
            val item = PrivacyItem()
            item.text = linkKeywordStr
            item.clickListener = clickListener
            links?.add(item)
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * All view setup happens in the dialog's constructor, so setters called after build() do
         * not change the returned dialog.
         */
        fun build(): PrivacyPolicyDialog {
            return PrivacyPolicyDialog(this)
        }
    }
}
