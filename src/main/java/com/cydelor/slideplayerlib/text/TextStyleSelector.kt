/*
 * A scrollable text-style panel that inflates its own layout. It holds alignment buttons, sliders
 * for text size, line spacing and letter spacing, and a color picker. Slider progress is turned
 * into style values, which are kept in fields and sent to OnStyleChangeListener only when the user
 * drags a slider. The setters do the reverse: they turn a style value into slider progress and
 * labels without notifying the listener. Alignment and color taps are forwarded right away, while
 * the color list itself comes from setColorData.
 */
package com.cydelor.slideplayerlib.text

import android.content.Context
import android.os.Build
import android.text.Layout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.text.ColorPickerView

class TextStyleSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Slider steps per unit of spacing: 10 progress steps make 1.0 of letter spacing, or 1.0 added
     * to the line-spacing multiplier.
     */
    private val scale = 10f

    /**
     * The default "center" matches the center button, which is marked selected during init.
     */
    private var alignment: String = "center"
    private var textSize: Int = 30
    private var lineSpacing: Int = 0
    private var letterSpacing: Int = 0

    private var onStyleChangeListener: OnStyleChangeListener? = null

    interface OnStyleChangeListener {
        fun onAlignmentChanged(alignment: String)
        fun onTextSizeChanged(textSize: Int)
        fun onColorSelected(color: String, index: Int)
        fun onLetterSpacingChanged(value: Float)
        fun onLineSpacingChanged(value: Float)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_text_style, this, true)
        // Below API 21 the letter-spacing row is hidden, and the remaining rows get fixed pixel
        // heights from dimension resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.layoutTextLetterSpacing)!!.visibility = GONE
            view.findViewById<ConstraintLayout>(R.id.layoutTextAlign)!!.setViewHeight(resources.getDimensionPixelSize(R.dimen.dp_64))
            view.findViewById<ConstraintLayout>(R.id.layoutTextSize)!!.setViewHeight(resources.getDimensionPixelSize(R.dimen.dp_56))
            view.findViewById<ConstraintLayout>(R.id.layoutTextLineSpacing)!!.setViewHeight(resources.getDimensionPixelSize(R.dimen.dp_56))
            view.findViewById<ConstraintLayout>(R.id.layoutTextColor)!!.setViewHeight(resources.getDimensionPixelSize(R.dimen.dp_64))
        }

        view.findViewById<ImageView>(R.id.ivAlignCenter)!!.isSelected = true
        // This is the inverse of the size mapping in the slider listener. The default 30 gives
        // (30-8)/1.12 = 19.6, truncated to progress 19.
        view.findViewById<SeekBar>(R.id.sb_txt_size)!!.progress = ((textSize - 8) / 1.12f).toInt()
        view.findViewById<TextView>(R.id.tvTextSize)!!.text = textSize.toString()
        view.findViewById<SeekBar>(R.id.sb_txt_line_space)!!.progress = lineSpacing
        view.findViewById<TextView>(R.id.tvLineSpacingSize)!!.text = lineSpacing.toString()
        view.findViewById<SeekBar>(R.id.sb_txt_letter_space)!!.progress = letterSpacing
        view.findViewById<TextView>(R.id.tvLetterSpacingSize)!!.text = letterSpacing.toString()

        // Each alignment button updates the selected states first, then stores the matching string
        // and reports it.
        view.findViewById<ImageView>(R.id.ivAlignLeft)!!.setOnClickListener {
            setAlignment(Layout.Alignment.ALIGN_NORMAL)
            alignment = "left"
            onStyleChangeListener?.onAlignmentChanged(alignment)
        }
        view.findViewById<ImageView>(R.id.ivAlignCenter)!!.setOnClickListener {
            setAlignment(Layout.Alignment.ALIGN_CENTER)
            alignment = "center"
            onStyleChangeListener?.onAlignmentChanged(alignment)
        }
        view.findViewById<ImageView>(R.id.ivAlignRight)!!.setOnClickListener {
            setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
            alignment = "right"
            onStyleChangeListener?.onAlignmentChanged(alignment)
        }

        view.findViewById<SeekBar>(R.id.sb_txt_size)!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set from code, as in the setters, arrives with fromUser false. The
                // guard therefore keeps those changes from being reported back to the listener.
                if (fromUser) {
                    // Maps progress linearly onto sizes from 8 upward. Progress 0 gives 8, 50
                    // gives 64 and 100 gives 120, and fractions are truncated.
                    textSize = (progress * (120 - 8) * 1.0f / 100 + 8).toInt()
                    findViewById<TextView>(R.id.tvTextSize)!!.text = textSize.toString()
                    onStyleChangeListener?.onTextSizeChanged(textSize)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        view.findViewById<SeekBar>(R.id.sb_txt_line_space)!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    lineSpacing = progress
                    findViewById<TextView>(R.id.tvLineSpacingSize)!!.text = lineSpacing.toString()
                    // Reported as a multiplier starting at 1: progress 5 gives 5/10+1 = 1.5.
                    val value = lineSpacing / scale + 1
                    onStyleChangeListener?.onLineSpacingChanged(value)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        view.findViewById<SeekBar>(R.id.sb_txt_letter_space)!!.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    letterSpacing = progress
                    findViewById<TextView>(R.id.tvLetterSpacingSize)!!.text = letterSpacing.toString()
                    // Reported as progress divided by 10, so progress 3 gives 0.3.
                    val value = letterSpacing / scale
                    onStyleChangeListener?.onLetterSpacingChanged(value)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        view.findViewById<ColorPickerView>(R.id.edit_txt_ColorView)!!
            .onSelectedListener = (object : ColorPickerView.OnColorSelectedListener {
                override fun onColorSelected(color: String, index: Int) {
                    onStyleChangeListener?.onColorSelected(color, index)
                }
            })
    }

    /**
     * Assigning the params back, rather than only changing them in place, makes the view request a
     * new layout. The view must already have layout params.
     */
    private fun View.setViewHeight(height: Int) {
        this.layoutParams = this.layoutParams.apply { this.height = height }
    }

    fun getOnStyleChangeListener(): OnStyleChangeListener? {
        return onStyleChangeListener
    }

    fun setOnStyleChangeListener(onStyleChangeListener: OnStyleChangeListener?) {
        this.onStyleChangeListener = onStyleChangeListener
    }

    fun resetColorScroll() {
        findViewById<ColorPickerView>(R.id.edit_txt_ColorView)!!.scrollToPosition(0)
    }

    fun selectColor(textColor: String) {
        findViewById<ColorPickerView>(R.id.edit_txt_ColorView)?.selectColor(textColor)
    }

    /**
     * This only changes which button appears selected. It does not update the alignment field or
     * call the listener.
     */
    fun setAlignment(alignment: Layout.Alignment) {
        when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> {
                findViewById<ImageView>(R.id.ivAlignLeft)!!.isSelected = true
                findViewById<ImageView>(R.id.ivAlignCenter)!!.isSelected = false
                findViewById<ImageView>(R.id.ivAlignRight)!!.isSelected = false
            }
            Layout.Alignment.ALIGN_CENTER -> {
                findViewById<ImageView>(R.id.ivAlignLeft)!!.isSelected = false
                findViewById<ImageView>(R.id.ivAlignCenter)!!.isSelected = true
                findViewById<ImageView>(R.id.ivAlignRight)!!.isSelected = false
            }
            Layout.Alignment.ALIGN_OPPOSITE -> {
                findViewById<ImageView>(R.id.ivAlignLeft)!!.isSelected = false
                findViewById<ImageView>(R.id.ivAlignCenter)!!.isSelected = false
                findViewById<ImageView>(R.id.ivAlignRight)!!.isSelected = true
            }
            else -> {}
        }
    }

    /**
     * The value is not clamped, and the listener is not notified. Progress follows the same
     * (size-8)/1.12 mapping used in init.
     */
    fun setTextSize(textSize: Int) {
        this.textSize = textSize
        findViewById<SeekBar>(R.id.sb_txt_size)!!.progress = ((textSize - 8) / 1.12f).toInt()
        findViewById<TextView>(R.id.tvTextSize)!!.text = textSize.toString()
    }

    fun setColorData(data: List<String>) {
        findViewById<ColorPickerView>(R.id.edit_txt_ColorView)?.setData(data.toMutableList())
    }

    fun setLetterSpace(value: Float) {
        // The value is clamped to 0..10 and scaled to progress 0..100. For example, 0.35 becomes
        // 3.5, truncated to 3, and 12 becomes 100.
        letterSpacing = (value.coerceAtLeast(0f).coerceAtMost(10f) * scale).toInt()
        findViewById<SeekBar>(R.id.sb_txt_letter_space)!!.progress = letterSpacing
        findViewById<TextView>(R.id.tvLetterSpacingSize)!!.text = letterSpacing.toString()
    }

    fun setLineSpace(value: Float) {
        // The multiplier minus 1 is clamped to 0..10 and scaled. For example, 1.5 gives progress
        // 5, and 0.8 gives 0.
        lineSpacing = ((value - 1).coerceAtLeast(0f).coerceAtMost(10f) * scale).toInt()
        findViewById<SeekBar>(R.id.sb_txt_line_space)!!.progress = lineSpacing
        findViewById<TextView>(R.id.tvLineSpacingSize)!!.text = lineSpacing.toString()
    }

}
