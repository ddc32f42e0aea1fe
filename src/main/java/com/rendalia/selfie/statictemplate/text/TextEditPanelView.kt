/*
 * A ConstraintLayout panel that edits the style of a DynamicTextView through a three-page
 * ViewPager: a blank keyboard page, a font selector and a style selector. Every change is mirrored
 * onto a companion EditText. showConfig builds or receives a config and hands it to the text view.
 * ConfigApplyCallback then syncs the selectors, the font state and the input once the text view
 * reports the config applied. Selector listeners restyle the text view with an onHide, set,
 * refreshLayout, refreshSize, onShow sequence, then tell styleChangeListener whether the result
 * still matches lastConfig. Font and progress listeners are registered only while attached, and
 * the color palette loads on a coroutine scope cancelled on detach.
 */
package com.rendalia.selfie.statictemplate.text

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.rendalia.selfie.mv.utils.reshelper.font.ErpFontItem
import com.rendalia.selfie.mv.utils.reshelper.font.FontBatchLoader
import com.rendalia.selfie.mv.utils.reshelper.font.FontDownloadHelper
import com.rendalia.selfie.mv.utils.reshelper.font.FontListCallback
import com.rendalia.selfie.mv.utils.reshelper.font.ProgressCallback
import com.rendalia.selfie.statictemplate.R
import com.cydelor.slideplayerlib.text.TextStyleSelector
import com.cydelor.slideplayerlib.text.TypefaceProvider
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.DynamicTextCallback
import com.calnonex.component.base.utils.FontUtils
import com.cydelor.slideplayersdk.util.StreamUtil
import com.calnonex.text.component.model.TextElement
import com.calnonex.text.component.widget.DynamicTextView
import java.util.regex.Matcher
import java.util.regex.Pattern
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class TextEditPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Runs after the text view finishes applying config. The order matters: curFontName is taken
     * from the config, markDownloadedFonts flips any now-loadable fonts to true, and only then is
     * the name cleared if the state map still says false. A name missing from the map yields null,
     * not false, so it is kept.
     */
    class ConfigApplyCallback(
        private val textView: DynamicTextView,
        private val panel: TextEditPanelView,
        private val config: IDynamicTextConfig
    ) : DynamicTextCallback {
        override fun onConfigApplied() {
            super.onConfigApplied()
            textView.setInPreviewList(true)
            textView.refreshSize()
            panel.curFontName = config.textFont
            panel.markDownloadedFonts()
            panel.curFontName =
                if (TextFontCache.getFontStateMap()[panel.curFontName] == false) null else panel.curFontName
            FontDownloadHelper.requestFontData()
            // Shows only the default font until fontListListener delivers the remote list
            // requested just above.
            panel.fontSelector.setData(mutableListOf(panel.defaultFont))
            panel.fontSelector.selectFont(panel.defaultFont.fontName)
            panel.styleSelector.setAlignment(textView.parseAlignment(config.textAlignment))
            // Converts the relative size back to dp. For example, rate 0.083 with width 1080 and
            // scaledDensity 3 gives 89.64 / 3 + 0.5 = 30.38, which becomes 30.
            panel.styleSelector.setTextSize(panel.rateToDp(textView, config.textSize))
            panel.styleSelector.setLineSpace(config.textLineSpacing)
            panel.styleSelector.setLetterSpace(config.textLetterSpacing)
            // The white mask is used only when the config color equals colorValue, which is the
            // first palette entry once loadColors has finished.
            panel.setMaskBackground(panel.colorValue == config.textColor)
            config.textColor?.let { panel.styleSelector.selectColor(it) }
            // A freshly created text starts both selectors scrolled back to their first entries.
            if (panel.isEditingNew) {
                panel.fontSelector.scrollToTop()
                panel.styleSelector.resetColorScroll()
            }
            panel.isEditingNew = false
            // While isReset is true, the text view is not shown again after the config is applied.
            if (!(panel.isReset)) {
                val cfgText = config.text
                if (!cfgText.isNullOrEmpty()) {
                    textView.onShow()
                }
            }
            panel.styleChangeListener?.invoke(panel.isConfigUnchanged())
            // Mirrors the applied config into the input field last, so the field matches what the
            // text view now shows.
            panel.textInput?.let { panel.setTextConfig(it, config, textView) }
        }
    }

    private val fontSelector = TextFontSelector(context)
    private val styleSelector = TextStyleSelector(context)
    /**
     * Page order here must match the tab indexes used by initTabs and the position checks in
     * onPageSelected.
     */
    private val pages = mutableListOf(View(context), fontSelector, styleSelector)
    private val job = Job()
    /**
     * Work runs on the main thread and stops when job is cancelled in onDetachedFromWindow.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)
    private var pageIndex = 0
    private var isReset = false
    private var modelView: View? = null
    private var maskView: View? = null
    private var editText: DynamicTextView? = null
    private var textInput: EditText? = null
    private val viewPager: ViewPager get() = findViewById<ViewPager>(R.id.viewPager)!!
    private val tabLayout: TabLayout get() = findViewById<TabLayout>(R.id.tabLayout)!!
    /**
     * The font currently chosen, used to preselect the font and to pin a downloaded font right
     * after the default entry.
     */
    private var curFontName: String? = null
    /**
     * Width in pixels given to new configs and to the input field, read from a dimension in init.
     */
    private var textWidth = 0
    private var keyboardListener: ((Boolean) -> Unit)? = null
    private var styleChangeListener: ((Boolean) -> Unit)? = null
    private var vipBlockCallback: (() -> Unit)? = null
    /**
     * Rebuilds the font list in this order: the default font, then the current font if the state
     * map marks it downloaded and it is found in the remote list, then the remaining remote fonts.
     * For example, remote [A, B, C] with current B downloaded gives [default, B, A, C].
     */
    private val fontListListener = object : FontListCallback {
        override fun onFontsLoaded(fonts: List<ErpFontItem>?) {
            val remoteFonts = fonts?.toMutableList()
            val result = ArrayList<ErpFontItem>()
            result.add(defaultFont)
            if (TextFontCache.getFontStateMap()[curFontName] == true && remoteFonts != null) {
                // Finds the current font by comparing against an ErpFontItem built from the name,
                // so the match depends on ErpFontItem equality.
                remoteFonts.indexOf(ErpFontItem(curFontName, "", false)).takeIf { it != -1 }?.let {
                    result.add(remoteFonts[it])
                    remoteFonts.removeAt(it)
                }
            }
            remoteFonts?.forEach { result.add(it) }
            // post applies the result on the view's UI queue, replacing fontList in place and
            // starting batch loading of the new entries.
            post {
                fontList.clear()
                fontList.addAll(result)
                fontSelector.setData(fontList)
                fontSelector.selectFont(curFontName)
                FontBatchLoader.loadFonts(fontList)
            }
        }
    }
    /**
     * Any progress report redraws the font adapter so download states refresh.
     */
    private val fontRefreshListener = object : ProgressCallback {
        override fun onProgress(progress: Int) {
            post {
                fontSelector.refreshAdapter()
            }
        }
    }
    /**
     * These fields are the defaults for newly built configs. textSize is a rate relative to the
     * model view width, as used by rateToPx.
     */
    private var effectPath: String? = null
    private var textFont: String? = null
    private var textAlignment = "center"
    private var textSize = 0.083f
    private var lineSpacing = 1.0f
    private var letterSpacing = 0.0f
    private var colorValue = "#000000"
    private var fontList: MutableList<ErpFontItem> = mutableListOf()
    private val defaultFont = ErpFontItem("ddddefault", "", false)
    private var isEditingNew = false
    private var lastConfig: IDynamicTextConfig? = null
    /**
     * Removes emoji as they are typed. When more characters are inserted than replaced, the part
     * beyond the replaced length is checked. Typing one character at offset 5 gives start 5,
     * before 0, count 1, so the range 5 to 6 is checked and deleted in place if it matches.
     */
    private val emojiWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (count - before >= 1) {
                val inputStr = s.subSequence(start + before, start + count).toString()
                if (containsEmoji(inputStr)) {
                    (s as SpannableStringBuilder).delete(start + before, start + count)
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    init {
        // Inflation must come first so viewPager and tabLayout exist before they are wired up
        // below.
        LayoutInflater.from(context).inflate(R.layout.layout_text_edit_panel, this, true)

        pages[0].layoutParams = newLayoutParams()
        fontSelector.layoutParams = newLayoutParams()
        styleSelector.layoutParams = newLayoutParams()

        viewPager.adapter = ViewPagerAdapter(context, pages)
        // setupWithViewPager creates the tabs, so it must run before initTabs gives them custom
        // views.
        tabLayout.setupWithViewPager(viewPager)
        initTabs()
        initListeners()
        loadColors()
        textWidth = resources.getDimensionPixelSize(R.dimen.dp_160)
    }

    private fun newLayoutParams(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Gives each tab its icon layout, by index matching the pages list order.
     */
    private fun initTabs() {
        for (index in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(index)?.run {
                when (index) {
                    0 -> customView = View.inflate(
                        context,
                        R.layout.tab_item_txt_keyboard_image,
                        null
                    )

                    1 -> customView = View.inflate(
                        context,
                        R.layout.tab_item_txt_font_image,
                        null
                    )

                    2 -> customView = View.inflate(
                        context,
                        R.layout.tab_item_txt_space_image,
                        null
                    )
                }
            }
        }
    }

    private fun loadColors() {
        // scanColorList moves to the IO dispatcher, so the list is read off the main thread and
        // applied back on it. colorValue becomes the first palette color, the default for new
        // texts.
        scope.launch {
            val colorList = async { scanColorList() }.await()

            styleSelector.setColorData(colorList)
            colorValue = colorList[0]
        }
    }

    private fun initListeners() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                pageIndex = position
                // Entering the font page starts batch loading, but only once the selector already
                // holds data.
                if (position == 1) {
                    if (fontSelector.getDataSize() > 0) {
                        FontBatchLoader.loadFonts(fontList)
                    }
                }
                // Reports true only when the keyboard page is selected.
                keyboardListener?.invoke(position == 0)
            }
        })
        fontSelector.onSelectedListener = object : TextFontSelector.OnFontSelectedListener {
            // Stores the chosen font name, restyles the text view and the input, then reports
            // whether the style still matches the baseline.
            override fun onFontSelected(font: String, index: Int, typeface: Typeface) {
                curFontName = font
                editText?.run {
                    onHide()
                    setTextFont(font)
                    refreshLayout()
                    refreshSize()
                    onShow()
                    textInput?.typeface = typeface
                }
                styleChangeListener?.invoke(isConfigUnchanged())
            }
        }
        styleSelector.setOnStyleChangeListener(object : TextStyleSelector.OnStyleChangeListener {
            override fun onAlignmentChanged(align: String) {
                editText?.run {
                    onHide()
                    setTextAlignment(align)
                    refreshLayout()
                    refreshSize()
                    onShow()
                    textInput?.setLayoutAlignment(align)
                }
                styleChangeListener?.invoke(isConfigUnchanged())
            }

            override fun onColorSelected(color: String, position: Int) {
                editText?.run {
                    onHide()
                    setTextColor(color)
                    refreshLayout()
                    refreshSize()
                    onShow()
                    // Clears any texture shader that setTextConfig applied, so the plain color
                    // shows.
                    textInput?.setShader(null)
                    textInput?.setTextColor(Color.parseColor(color))
                }
                styleChangeListener?.invoke(isConfigUnchanged())
                // these palette positions switch the mask to its white variant
                val useWhiteMask =
                    position == 0 || position == 1 || position == 2 || position == 7 || position == 8 || position == 14 || position == 15 || position == 21 || position == 22 || position == 28 || position == 29 || position == 35 || position == 36
                setMaskBackground(useWhiteMask)
            }

            // Converts the size to pixels as scaledDensity * size + 0.5, then to a rate of the
            // model width. For example, size 30 with scaledDensity 3 gives 90.5 px, and a width of
            // 1080 gives about 0.0838. The input field takes the raw value in dip.
            override fun onTextSizeChanged(textSize: Int) {
                editText?.run {
                    onHide()
                    setTextSize(
                        pxToRate(
                            this,
                            (Resources.getSystem().displayMetrics.scaledDensity * textSize + 0.5).toFloat()
                        )
                    )
                    refreshLayout()
                    refreshSize()
                    onShow()
                    textInput?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
                }
                styleChangeListener?.invoke(isConfigUnchanged())
            }

            override fun onLineSpacingChanged(lineSpacing: Float) {
                editText?.run {
                    onHide()
                    setTextLineSpace(lineSpacing)
                    refreshLayout()
                    refreshSize()
                    onShow()
                    // Line spacing is a multiplier with no extra offset.
                    textInput?.setLineSpacing(0f, lineSpacing)
                }
                styleChangeListener?.invoke(isConfigUnchanged())
            }

            override fun onLetterSpacingChanged(letterSpacing: Float) {
                editText?.run {
                    onHide()
                    setTextLetterSpace(letterSpacing)
                    refreshLayout()
                    refreshSize()
                    onShow()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textInput?.letterSpacing = letterSpacing
                    }
                }
                styleChangeListener?.invoke(isConfigUnchanged())
            }

        })
    }

    /**
     * Does nothing without a text component. Otherwise, each font marked not downloaded whose
     * typeface FontUtils can now load is set to true in the shared state map.
     */
    private fun markDownloadedFonts() {
        if (ComponentFactory.getInstance().getTextComponent() == null) {
            return
        }
        val typefaceSet = TextFontCache.getFontStateMap()
        for ((name, isDownloaded) in typefaceSet) {
            if (!isDownloaded) {
                val typeface = FontUtils.loadTypeface(context, name)
                if (typeface != null) {
                    typefaceSet[name] = true
                }
            }
        }
    }

    /**
     * Font listeners are registered only while attached and cleared on detach, when the coroutine
     * job is also cancelled.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FontDownloadHelper.listener = fontListListener
        FontBatchLoader.listener = fontRefreshListener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FontDownloadHelper.listener = null
        FontBatchLoader.listener = null
        job.cancel()
    }

    /**
     * Reads a JSON array of hex strings from assets and prefixes each with '#'. optString returns
     * an empty string for missing or null entries, which are skipped.
     */
    suspend fun scanColorList(): List<String> {
        return withContext(Dispatchers.IO) {
            val list = mutableListOf<String>()
            val jsonStr = StreamUtil.readString(context.assets.open("color/text_color.json"))
            val jsonArray = JSONArray(jsonStr)
            val size = jsonArray.length()
            for (index in 0 until size) {
                val color = jsonArray.optString(index)
                if (color.isNotEmpty()) {
                    list.add("#$color")
                }
            }
            return@withContext list
        }
    }

    /**
     * Returns true when there is no text view or no baseline; otherwise compares the baseline with
     * the text view's exported config.
     */
    fun isConfigUnchanged(): Boolean {
        val currentConfig = editText?.exportConfig(false) ?: return true
        val lastCfg = lastConfig ?: return true
        return unchanged(lastCfg, currentConfig)
    }

    /**
     * Compares every style field. The color comparison depends on the source: with a texture, the
     * texture paths are compared instead of the colors. Floats are compared exactly.
     */
    private fun unchanged(src: IDynamicTextConfig, dest: IDynamicTextConfig): Boolean {
        return src.effectPath == dest.effectPath
                && src.textFont == dest.textFont
                && src.textAlignment == dest.textAlignment
                && src.textSize == dest.textSize
                && src.textLineSpacing == dest.textLineSpacing
                && src.textLetterSpacing == dest.textLetterSpacing
                && if (src.texture.isNullOrEmpty()) {
            src.textColor == dest.textColor
        } else {
            src.texture == dest.texture
        }
    }

    /**
     * The text comes from the given config, else the input hint, else an empty string. All style
     * fields use the panel defaults, and the parent size comes from modelView when it is set.
     */
    private fun buildConfig(config: IDynamicTextConfig?): IDynamicTextConfig {
        val rst = TextElement().apply {
            isFromEditor = true
            text = config?.text ?: textInput?.hint?.toString() ?: ""
            effectPath = this@TextEditPanelView.effectPath
            textFont = this@TextEditPanelView.textFont
            textAlignment = this@TextEditPanelView.textAlignment
            textSize = this@TextEditPanelView.textSize
            textLineSpacing = this@TextEditPanelView.lineSpacing
            textLetterSpacing = this@TextEditPanelView.letterSpacing
            textColor = colorValue
            texture = null
            needDecrypt = false
        }
        modelView?.run {
            rst.parentHeight = this.height
            rst.parentWidth = this.width
        }
        rst.textWidth = textWidth

        return rst
    }

    /**
     * A null config means a new text: a default config is built and also becomes the baseline.
     * Otherwise currentCfg is the baseline. The callback is attached before setConfig so it
     * receives this apply.
     */
    fun showConfig(config: IDynamicTextConfig?, currentCfg: IDynamicTextConfig?) {
        var cfg = config
        if (cfg == null) {
            isEditingNew = true
            cfg = buildConfig(currentCfg)
            lastConfig = cfg
        } else {
            isEditingNew = false
            lastConfig = currentCfg
        }
        editText?.run {
            onHide()
            val callback = ConfigApplyCallback(this, this@TextEditPanelView, cfg)
            setOnTextCallback(callback)
            this.setConfig(cfg)
        }
    }

    /**
     * Acts only when the flag actually changes; setting it to true also jumps back to the keyboard
     * page.
     */
    fun resetToFirstPage(refresh: Boolean) {
        if (isReset == refresh) {
            return
        }
        isReset = refresh
        if (refresh) {
            viewPager.currentItem = 0
        }
    }

    fun refreshSelector() {
        fontSelector.refreshAdapter()
    }

    /**
     * Reassigns layout params only when the height differs, avoiding a needless layout pass.
     */
    fun setPagerHeight(height: Int) {
        if (height != viewPager.layoutParams.height) {
            val layoutParams = viewPager.layoutParams
            layoutParams.height = height
            viewPager.layoutParams = layoutParams
        }
    }

    fun switchToFirstPage() {
        viewPager.setCurrentItem(0, false)
    }

    fun onPause() = Unit

    fun onRecycle() = Unit

    /**
     * rate * width, rounded, using the model view width if set, else the text view width. For
     * example, 0.083 * 1080 + 0.5 = 90.14, which becomes 90.
     */
    fun rateToPx(dtv: DynamicTextView, rate: Float): Int {
        return (rate * (modelView?.width ?: dtv.width) + 0.5).toInt()
    }

    /**
     * Inverse of rateToPx, without rounding. A zero width gives Infinity or NaN under float
     * division.
     */
    fun pxToRate(dtv: DynamicTextView, px: Float): Float {
        return px / (modelView?.width ?: dtv.width)
    }

    fun rateToDp(dtv: DynamicTextView, rate: Float): Int {
        return (rate * (modelView?.width ?: dtv.width) / Resources.getSystem().displayMetrics.scaledDensity + 0.5).toInt()
    }

    /**
     * The pattern is compiled on every call, and any single match counts as an emoji.
     */
    private fun containsEmoji(input: String): Boolean {
        val p: Pattern = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u2bff]|[\u3030\u303d\u3297\u3299]|[0-\u007f][\u20d0-\u20ff]|[\u00a9\u00ae]"
        )
        val m: Matcher = p.matcher(input)
        return m.find()
    }

    /**
     * True selects the translucent white mask, false the default translucent one. Nothing happens
     * until a mask view is set.
     */
    private fun setMaskBackground(showFontMask: Boolean) {
        val colorId =
            if (showFontMask) R.color.translucent_60_white else R.color.translucent_60
        maskView?.setBackgroundColor(ContextCompat.getColor(context, colorId))
    }

    fun setIsProTemplate(value: Boolean) {
        fontSelector.setIsProTemplate(value)
    }

    fun getEditText(): DynamicTextView? {
        return editText
    }

    /**
     * Must be set before showConfig or the selector callbacks have any effect on the text.
     */
    fun setEditText(value: DynamicTextView?) {
        editText = value
    }

    fun getKeyboardListener(): ((Boolean) -> Unit)? {
        return keyboardListener
    }

    fun setKeyboardListener(value: ((Boolean) -> Unit)?) {
        keyboardListener = value
    }

    fun getMCurFontName(): String? {
        return curFontName
    }

    fun setMCurFontName(value: String?) {
        curFontName = value
    }

    fun getMaskView(): View? {
        return maskView
    }

    fun setMaskView(value: View?) {
        maskView = value
    }

    fun getModelView(): View? {
        return modelView
    }

    /**
     * Its width is the base for all rate and pixel conversions once set.
     */
    fun setModelView(value: View?) {
        modelView = value
    }

    fun getOnStyleChangeListener(): ((Boolean) -> Unit)? {
        return styleChangeListener
    }

    fun setOnStyleChangeListener(value: ((Boolean) -> Unit)?) {
        styleChangeListener = value
    }

    fun getOnSubscribeVipBlock(): (() -> Unit)? {
        return vipBlockCallback
    }

    fun setOnSubscribeVipBlock(value: (() -> Unit)?) {
        vipBlockCallback = value
    }

    fun getTextInput(): EditText? {
        return textInput
    }

    /**
     * Does nothing for a null config. The cursor is placed at the end of the text, and an empty
     * font name resets to the default typeface. A texture takes priority and is tiled as a bitmap
     * shader from assets; otherwise the color is applied. With neither set, the existing color is
     * left as is.
     */
    fun setTextConfig(textInput: EditText, cfg: IDynamicTextConfig?, dtv: DynamicTextView) {

        //width
        cfg?.run {
            textInput.width = textWidth
            textInput.setText(text ?: "")
            textInput.setSelection(textInput.text.length)
            val typeface = if (TextUtils.isEmpty(textFont)) {
                null
            } else {
                TypefaceProvider().loadTypeface(textInput.context, textFont)
            }
            textInput.typeface = typeface
            textInput.setLayoutAlignment(textAlignment)
            // The input size is in pixels derived from the rate, so it tracks the model width.
            textInput.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                rateToPx(dtv, textSize).toFloat()
            )
            textInput.setLineSpacing(0f, textLineSpacing)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textInput.letterSpacing = textLetterSpacing
            }
            if (!texture.isNullOrEmpty()) {
                val assets = textInput.context.assets
                val bitmap = assets.open(texture!!).use { BitmapFactory.decodeStream(it) }
                textInput.setShader(BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT))
            } else if (!textColor.isNullOrEmpty()) {
                textInput.setShader(null)
                textInput.setTextColor(Color.parseColor(textColor))
            }
        }
    }

    /**
     * Moves the emoji filter from the old input to the new one, so only the current field is
     * filtered.
     */
    fun setTextInput(textView: EditText?) {
        textInput?.removeTextChangedListener(emojiWatcher)
        textInput = textView
        textView?.addTextChangedListener(emojiWatcher)
    }

}
