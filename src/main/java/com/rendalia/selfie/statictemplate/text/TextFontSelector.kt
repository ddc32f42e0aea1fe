/*
 * Shows a four-column grid of fonts inside an inflated layout and passes taps outward. The init
 * block builds a FontAdapter around a private FontSelectCallback. When the adapter reports a
 * choice, the callback scrolls the grid to that item and then forwards the name, position and
 * typeface to onSelectedListener. Callers supply fonts through setData, and can also select a font
 * by name, refresh the grid or blank the preview text.
 */
package com.rendalia.selfie.statictemplate.text

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.rendalia.selfie.mv.utils.reshelper.font.FontSource
import com.rendalia.selfie.statictemplate.R
import android.widget.TextView

class TextFontSelector @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    // Built once in init. The other methods reach the adapter either through this field or through
    // recyclerView.adapter, and both hold this same instance.
    lateinit var mAdapter: FontAdapter
    private val recyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)!!
    private val tv: TextView get() = findViewById<TextView>(R.id.tv)!!
    var onSelectedListener: OnFontSelectedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_text_font, this, true)

        recyclerView.layoutManager = GridLayoutManager(context, 4)
        mAdapter = FontAdapter(context, FontSelectCallback(recyclerView, this, context))
        // The view must be created with an Activity context; any other Context makes this cast
        // throw ClassCastException.
        mAdapter.setActivity(context as Activity)
        recyclerView.adapter = mAdapter

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // The span count passed here must match the four grid columns set above, or the spacing
        // will not line up.
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4, recyclerView.resources.getDimensionPixelSize(R.dimen.dp_12), true
            )
        )

    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }

    fun selectFont(fontName: String?) {
        (recyclerView?.adapter as FontAdapter).selectFontByName(fontName)
    }

    fun clearPreview() {
        tv.text = ""
    }

    fun notifyAdapterChanged() {
        mAdapter.notifyDataSetChanged()
    }

    fun refreshAdapter() {
        (recyclerView?.adapter as FontAdapter).notifyDataSetChanged()
    }

    fun getDataSize(): Int {
        return mAdapter.itemCount
    }

    fun setData(data: List<FontSource>) {
        mAdapter.setFonts(data)
        // An empty list leaves the preview text as it was, while any non-empty list blanks it.
        if (data.isNotEmpty()) {
            clearPreview()
        }

    }

    fun setIsProTemplate(isProTemplate: Boolean) {
        (recyclerView.adapter as FontAdapter).setProTemplate(isProTemplate)
    }

    private class FontSelectCallback(
        private val recycler: RecyclerView, private val selector: TextFontSelector, val context: Context
    ) : FontAdapter.OnFontClickListener {
        override fun onClick(fontName: String, position: Int, typeface: Typeface) {
            // The grid scrolls first, so the chosen font is on screen by the time the outer
            // listener reacts.
            recycler.scrollToPosition(position)
            selector.onSelectedListener?.onFontSelected(fontName, position, typeface)
        }

    }

    interface OnFontSelectedListener {
        fun onFontSelected(fontName: String, position: Int, typeface: Typeface)
    }
}
