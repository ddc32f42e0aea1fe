package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** Creates and renders the dynamic-text views of a template. */
interface TextComponent {
    var textStyle: TextStyleParam?
    var textRender: TextRenderParam?
    fun createTextView(container: ViewGroup, config: IDynamicTextConfig): DynamicTextItem?
    fun setLayerIndex(layerIndex: Int)
    fun attachTextView(container: ViewGroup, textView: DynamicTextItem)
    fun createDynamicText(context: Context, layer: ILayer?, text: String?, w: Float, h: Float ): IDynamicTextConfig
    fun getTextContent(): String?
    fun isEditable(): Boolean
    fun createTextView(context: Context): DynamicTextItem?
    fun renderTextFrame(textView: DynamicTextItem, contentWidth: Long, outputWidth: Int, outputHeight: Int ): Bitmap?
}
