/*
 * Builds DynamicTextViews for text layers, puts them into a container at the current layer index,
 * and renders a view's frame to a bitmap. createDynamicText turns a layout layer into a
 * TextElement, filling gaps with fixed defaults. Both it and the container-based createTextView
 * record the text they used, and getTextContent returns the most recent one. setFontProvider also
 * rebuilds textStyle, so a font provider should be set before textStyle is read.
 */
package com.calnonex.text.component.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.FontProvider
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.component.text.TextRenderParam
import com.calnonex.component.base.component.text.TextStyleParam
import com.calnonex.component.base.component.text.TextureProvider
import com.calnonex.text.component.model.TextElement

/**
 * The text component that DynamicTextApplication registers: makes DynamicTextViews for a
 * template's text layers and renders their frames for export.
 */
class TextWidget : TextComponent {
    /**
     * Rebuilt by setFontProvider from the provider it is given; it stays null until that is
     * called.
     */
    override var textStyle: TextStyleParam? = null
    override var textRender: TextRenderParam? = null
    private var fontProvider: FontProvider? = null
    private var textureProvider: TextureProvider? = null
    /**
     * The child position used for new text views; setLayerIndex changes it for later attaches
     * only.
     */
    private var layerIndex = 0
    /**
     * Shared by createTextView(container, config) and createDynamicText; each overwrites it, so
     * getTextContent reflects whichever ran last.
     */
    private var lastText: String? = null

    override fun createTextView(context: Context): DynamicTextItem = DynamicTextView(context)

    override fun createTextView(container: ViewGroup, config: IDynamicTextConfig): DynamicTextItem {
        // The display size is taken from the container before the config is applied. A container
        // that has not been laid out yet reports 0 for both sides.
        val view = DynamicTextView(container.context)
        view.setDisplaySize(container.width, container.height)
        view.setConfig(config)
        attachTextView(container, view)
        lastText = config.text
        return view
    }

    override fun attachTextView(container: ViewGroup, textView: DynamicTextItem) {
        val view = textView as View
        // Adding a view that already has a parent throws IllegalStateException, so a view that is
        // already attached is left where it is.
        if (view.parent == null) {
            // The index is clamped because addView throws when it is past the child count. For
            // example, layer index 5 with 2 children inserts at 2, which puts the view on top.
            container.addView(view, minOf(layerIndex, container.childCount))
        }
    }

    override fun setLayerIndex(layerIndex: Int) {
        this.layerIndex = layerIndex
    }

    /** The config of a text layer of layout.json, sized for a w x h canvas. */
    override fun createDynamicText(context: Context, layer: ILayer?, text: String?, w: Float, h: Float): IDynamicTextConfig {
        val info = layer?.text_info
        // The caller's text wins; with no text, the layer's placeholder is used, and it can be
        // null when the layer has no text info.
        lastText = text ?: info?.place_holder
        // A missing value takes a fixed default: size 0, line spacing 1, and rotation from the
        // text info's angle, then the layer's rotation, then 0. The canvas size is truncated, so w
        // = 1079.9 gives parentWidth 1079.
        return TextElement(
            text = lastText,
            textFont = info?.font_name,
            textSize = info?.font_size ?: 0f,
            textLineSpacing = info?.line_spacing ?: 1f,
            textColor = info?.text_color,
            textRotation = info?.angle ?: layer?.rotation ?: 0f,
            logoPath = info?.logo_path,
            layerId = layer?.id,
            type = layer?.subtype,
            path = layer?.path ?: "",
            parentWidth = w.toInt(),
            parentHeight = h.toInt(),
            startTime = layer?.start ?: 0L,
            duration = layer?.duration ?: 0L
        )
    }

    override fun getTextContent(): String? = lastText

    override fun isEditable(): Boolean = true

    /**
     * Only a DynamicTextView can be rendered here; any other DynamicTextItem fails the cast with
     * ClassCastException.
     */
    override fun renderTextFrame(textView: DynamicTextItem, contentWidth: Long, outputWidth: Int, outputHeight: Int): Bitmap? =
        (textView as DynamicTextView).renderToBitmap(contentWidth, outputWidth, outputHeight)

    override fun getFontProvider(): FontProvider? = fontProvider

    override fun setFontProvider(provider: FontProvider?) {
        // A null provider is stored as given, and textStyle is still rebuilt from it.
        fontProvider = provider
        textStyle = TextStyleParam(provider)
    }

    override fun getTextureProvider(): TextureProvider? = textureProvider

    override fun setTextureProvider(provider: TextureProvider?) {
        textureProvider = provider
    }
}
