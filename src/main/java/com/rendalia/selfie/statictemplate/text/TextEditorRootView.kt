/*
 * Hosts a full-screen text editing overlay. It has an input field whose text is mirrored into a
 * dynamic text preview, and a style panel whose pager height follows the soft keyboard. showEditor
 * fades and slides the parts in, then raises the keyboard once the mask is opaque. Confirming, or
 * calling cancelEditing, runs hideEditor, which reverses the animations and hides the view once
 * the mask is transparent. A global layout listener, registered only while the view is attached,
 * measures the keyboard height, resizes the pager and stores the value. Results reach
 * onTexEditListener as confirmed, updated or cancelled.
 */
package com.rendalia.selfie.statictemplate.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.plugin.lockscreen.tools.NavBarUtil
import com.plugin.lockscreen.tools.ScreenUtil
import com.rendalia.selfie.statictemplate.R
import com.rendalia.selfie.statictemplate.utils.StTemplateFileUtils
import com.cydelor.slideplayerlib.text.AssetBitmapProvider
import com.cydelor.slideplayerlib.text.TypefaceProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.text.DynamicText
import com.calnonex.component.base.component.text.IDynamicTextConfig
import android.widget.EditText
import com.calnonex.text.component.widget.DynamicTextView

class TextEditorRootView : ConstraintLayout {

    // When this is null, confirming reports a new text through onTextConfirmed. Otherwise it
    // reports onTextUpdated, and its configs seed the panel in showEditor.
    var currentTextElement: DynamicText? = null

    private val editPanel: TextEditPanelView get() = findViewById<TextEditPanelView>(R.id.editPanel)!!
    private val editText: EditText get() = findViewById<EditText>(R.id.editText)!!
    private val dynamicEditTextView: DynamicTextView get() = findViewById<DynamicTextView>(R.id.dynamicEditTextView)!!
    private val maskView: View get() = findViewById<View>(R.id.maskView)!!
    private val topBarLayout: View get() = findViewById<View>(R.id.topBarLayout)!!
    private val edit_txt_confirm_layout: View get() = findViewById<View>(R.id.edit_txt_confirm_layout)!!

    // The setter forwards every assignment, null included, to the edit panel.
    var modelView: View? = null
        set(value) {
            field = value
            editPanel.setModelView(value)
        }

    var onSubscribeVipBlock: (() -> Unit)? = null

    // Starts at 0, so the first keyboard height over the threshold is always stored.
    private var keyboardHeight = 0

    private val navBarHeight: Int
    private val hasNavBar: Boolean
    private val visibleFrame: Rect
    private val displayMetrics: DisplayMetrics
    private val windowService: WindowManager?

    var onTexEditListener: TextEditListener? = null

    // The id argument of the confirm and update callbacks carries the panel's current font name,
    // not an element id.
    interface TextEditListener {
        fun onKeyboardVisibilityChanged(visible: Boolean)
        fun onTextConfirmed(config: IDynamicTextConfig?, id: String?)
        fun onTextUpdated(config: IDynamicTextConfig?, id: String?)
        fun onEditCancelled()
    }

    // Both shorter constructors chain to the three-argument one, so setup runs once whichever is
    // used.
    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    ) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        navBarHeight = ScreenUtil.getNavigationBarHeight(context)
        hasNavBar = NavBarUtil.hasNavigationBar(context)

        // The layout must be inflated before bindListeners, because the listeners attach to the
        // inflated child views.
        initViews()
        bindListeners()

        // The font and texture providers are set only when the factory has a text component.
        ComponentFactory.instance.textComponent?.let {
            it.setFontProvider(TypefaceProvider())
            it.setTextureProvider(AssetBitmapProvider())
        }

        windowService = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        visibleFrame = Rect()
        displayMetrics = DisplayMetrics()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This is paired with the removal in onDetachedFromWindow, so keyboard measuring only runs
        // while the view is in a window.
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        // Detaching also pauses the panel and releases the preview, so a detached editor cannot be
        // shown again as it was.
        editPanel.onPause()
        dynamicEditTextView.release()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_text_edit, this, true)
        // INVISIBLE rather than GONE keeps the view measured, so showEditor can offset the top bar
        // and panel by their real heights.
        visibility = View.INVISIBLE

        topBarLayout.isClickable = true

        maskView.isClickable = true

        editPanel.setEditText(dynamicEditTextView)
        dynamicEditTextView.setTextVisible(false)
        editPanel.setTextInput(editText)
        editPanel.setMaskView(maskView)
        unfocusEditText()

        // A height saved from an earlier session sizes the pager before the keyboard is ever
        // measured. A stored value of 0 or less leaves the pager at its default height.
        val tmpKeyboardHeight: Int = StTemplateFileUtils.getKeyboardHeight(context)
        if (tmpKeyboardHeight > 0) {
            editPanel.setPagerHeight(tmpKeyboardHeight)
        }
    }

    private fun bindListeners() {
        edit_txt_confirm_layout.setOnClickListener {
            val text = editText.text
            if (text != null) {
                // Empty input keeps the element only if it already had text, otherwise editing is cancelled
                if (TextUtils.isEmpty(text)) {
                    val originConfig = currentTextElement?.originConfig
                    if (!originConfig?.text.isNullOrEmpty()) {
                        this.submitText()
                    } else {
                        this.dismissEditor()
                    }
                } else {
                    this.submitText()
                }
            }
        }

        // Every edit is pushed into the preview and its layout is refreshed, so the preview always
        // shows the field's current text.
        editText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                dynamicEditTextView.setText(s.toString())
                dynamicEditTextView.refreshLayout()
            }
        })
        // While the keyboard is up, the field is shown and the preview text is hidden. When the
        // keyboard closes, the field goes away and the preview shows its text. An effect plays
        // only if none is already pending and the text is non-empty.
        editPanel.setKeyboardListener { show: Boolean ->
            if (show) {
                editText.visibility = View.VISIBLE
                this.focusEditText()
                dynamicEditTextView.setTextVisible(false)
                dynamicEditTextView.onShow()
            } else {
                this.unfocusEditText()
                editText.visibility = View.GONE
                dynamicEditTextView.setTextVisible(true)
                if (!dynamicEditTextView.hasPendingEffect()
                    && editText.text.toString().isNotEmpty()
                ) {
                    dynamicEditTextView.onShow()
                }
            }

            this.applySoftInput(context, editText, show)
        }

        editPanel?.setOnStyleChangeListener { _: Boolean -> }

        editPanel?.setOnSubscribeVipBlock {
            onSubscribeVipBlock?.invoke()
        }
    }

    // Only hiding reports back to the listener, with false. Showing never calls
    // onKeyboardVisibilityChanged. If the input service is unavailable, nothing happens.
    private fun applySoftInput(context: Context, dynamicEditTextView: View?, show: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.let {
            if (show) {
                imm.showSoftInput(dynamicEditTextView, 0)
            } else {
                imm.hideSoftInputFromWindow(dynamicEditTextView?.windowToken, 0)
                onTexEditListener?.onKeyboardVisibilityChanged(false)
            }
        }
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        windowService?.let {
            windowService.defaultDisplay.getRealMetrics(displayMetrics)
            getWindowVisibleDisplayFrame(visibleFrame)
            // This is the full real display height minus the bottom of the visible frame, less the
            // navigation bar height when there is one. For example, with no navigation bar, a
            // height of 2400 with a bottom of 1500 gives 900, which counts as keyboard height.
            val heightDifference = displayMetrics.heightPixels - visibleFrame.bottom -
                    (if (hasNavBar) navBarHeight else 0)

            //如果高度大于200, 判断为键盘正在显示, 在键盘显示且高度发生改变的时候, 才去重新设置高度
            if (heightDifference > 200) {
                editPanel.resetToFirstPage(true)
                // With 900 measured and 0 stored, the pager is set to 900 and saved. Later layouts
                // that still measure 900 skip both steps.
                if (keyboardHeight != heightDifference) {
                    editPanel.setPagerHeight(heightDifference)
                    StTemplateFileUtils.saveKeyboardHeight(context, heightDifference)
                    keyboardHeight = heightDifference
                }
            } else {
                editPanel.resetToFirstPage(false)
            }
        }
    }


    // The editor starts hiding before the config is read. The config therefore comes from the
    // preview as it stands when confirm is pressed.
    private fun submitText() {
        hideEditor()

        val config: IDynamicTextConfig = dynamicEditTextView.exportConfig(false)
        if (currentTextElement == null) {
            onTexEditListener?.onTextConfirmed(config, editPanel.getMCurFontName())
        } else {
            onTexEditListener?.onTextUpdated(config, editPanel.getMCurFontName())
        }
    }

    private fun dismissEditor() {
        hideEditor()

        onTexEditListener?.onEditCancelled()
    }

    private fun focusEditText() {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

    private fun unfocusEditText() {
        editText.clearFocus()
    }

    fun cancelEditing() {
        dismissEditor()
    }

    fun resetEditPanel() {
        editPanel.refreshSelector()
    }

    // The keyboard is requested only in the mask's end callback. The alpha check ensures this
    // happens only when the fade actually reached full opacity.
    fun showEditor() {
        editPanel.switchToFirstPage()

        editText.visibility = View.VISIBLE
        this.focusEditText()

        visibility = View.VISIBLE
        maskView.alpha = 0f
        maskView.animate()
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (maskView.alpha == 1f) {
                        this@TextEditorRootView.applySoftInput(
                            context,
                            editText,
                            true
                        )
                    }
                }
            })
            .alpha(1f)
            .start()

        dynamicEditTextView.alpha = 0f
        dynamicEditTextView.animate().alpha(1f).start()

        // The top bar starts one measured height above its place and the panel one height below.
        // Both then slide to 0. A part not yet measured has an offset of 0 and appears in place.
        topBarLayout.translationY = -topBarLayout.measuredHeight.toFloat()
        topBarLayout.animate().translationY(0f).start()

        editText.alpha = 0f
        editText.animate().alpha(1f).start()

        editPanel.translationY = editPanel.measuredHeight.toFloat()
        editPanel.animate().translationY(0f).start()
        // Both configs are null for a new text, because currentTextElement is null then.
        editPanel.showConfig(
            currentTextElement?.exportConfig(false), currentTextElement?.originConfig
        )
    }

    // The keyboard is hidden and focus is cleared at once, while the parts animate out. The whole
    // view becomes GONE and the panel is recycled only when the mask fade ends fully transparent.
    fun hideEditor() {
        this@TextEditorRootView.applySoftInput(context, editText, false)
        this.unfocusEditText()

        maskView.animate()
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (maskView.alpha == 0f) {
                        this@TextEditorRootView.visibility = View.GONE
                        editPanel.onRecycle()
                    }
                }
            })
            .alpha(0f)
            .start()
        topBarLayout.animate().translationY(-topBarLayout.measuredHeight.toFloat()).start()
        editText.animate().alpha(0f).start()
        dynamicEditTextView.animate().alpha(0f).start()
        editPanel.animate().translationY(editPanel.measuredHeight.toFloat()).start()
    }

    fun setIsProTemplate(isProTemplate: Boolean) {
        editPanel.setIsProTemplate(isProTemplate)
    }
}
