package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/**
 * Creates the dynamic-text views of a template, renders their frames for export, and holds the
 * font and texture providers and the folder of the text effects.
 */
interface TextComponent {
    var textStyle: TextStyleParam?
    var textRender: TextRenderParam?
    fun createTextView(container: ViewGroup, config: IDynamicTextConfig): DynamicTextItem?
    fun setLayerIndex(layerIndex: Int)
    fun attachTextView(container: ViewGroup, textView: DynamicTextItem)
    fun createDynamicText(context: Context, layer: ILayer?, text: String?, w: Float, h: Float): IDynamicTextConfig
    fun getTextContent(): String?
    fun isEditable(): Boolean
    fun createTextView(context: Context): DynamicTextItem?
    fun renderTextFrame(textView: DynamicTextItem, contentWidth: Long, outputWidth: Int, outputHeight: Int): Bitmap?

    /** The frame of a text at template time [time], at the export size. */
    fun renderBitmap(textView: DynamicTextItem, time: Long, width: Int, height: Int): Bitmap? =
        renderTextFrame(textView, time, width, height)

    fun getFontProvider(): FontProvider? = null
    fun setFontProvider(provider: FontProvider?) {}
    fun getTextureProvider(): TextureProvider? = null
    fun setTextureProvider(provider: TextureProvider?) {}

    /** Folder of the text effects, and whether they are encrypted. */
    fun getSourcePath(): String = "dynamic_text"
    fun getNeedDecrypt(): Boolean = false
}

/** Loads the typeface a text names. */
interface FontProvider {
    fun loadTypeface(context: Context, fontPath: String?): Typeface?
    fun resolveFontPath(fontPath: String?): String?
}

/** Loads the texture a text is filled with. */
interface TextureProvider {
    fun loadBitmap(context: Context, fileName: String?): Bitmap?
}

/** Style applied to every text: the typeface a font name gives. */
class TextStyleParam(private val fontProvider: FontProvider? = null) {
    fun createTypeface(context: Context, fontName: String?): Typeface? = fontProvider?.loadTypeface(context, fontName)
}

/** Frame settings of text exports. */
class TextRenderParam(var width: Int = 0, var height: Int = 0, var frameTime: Long = 0)
