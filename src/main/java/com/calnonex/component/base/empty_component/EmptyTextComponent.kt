/*
 * A TextComponent that produces no text output. Both createTextView overloads and renderTextFrame
 * return null, and attachTextView ignores its input, so callers must cope with null items and
 * frames. The textStyle and textRender properties are mutable, default to null and are read by no
 * method here.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.DynamicTextItem
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.TextComponent
import com.calnonex.component.base.component.text.TextRenderParam
import com.calnonex.component.base.component.text.TextStyleParam

class EmptyTextComponent(override var textStyle: TextStyleParam? = null, override var textRender: TextRenderParam? = null) : TextComponent{
    /**
     * Returns null whatever the config holds, so a caller never has an item to pass on to
     * attachTextView.
     */
    override fun createTextView(container: ViewGroup, config: IDynamicTextConfig): DynamicTextItem? {
        return null
    }

    override fun setLayerIndex(layerIndex: Int) {
        TODO("Not yet implemented")
    }

    /**
     * The container's children are left unchanged, since textView is never added.
     */
    override fun attachTextView(container: ViewGroup, textView: DynamicTextItem) {
    }

    override fun createDynamicText(
        context: Context,
        layer: ILayer?,
        text: String?,
        w: Float,
        h: Float
    ): IDynamicTextConfig {
        TODO("Not yet implemented")
    }

    override fun getTextContent(): String? {
        TODO("Not yet implemented")
    }

    override fun isEditable(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * The Context overload behaves like the container overload and also yields null.
     */
    override fun createTextView(context: Context): DynamicTextItem? = null;

    /**
     * Returns null for any sizes, including zero, so no frame bitmap is ever produced.
     */
    override fun renderTextFrame(
        textView: DynamicTextItem,
        contentWidth: Long,
        outputWidth: Int,
        outputHeight: Int
    ): Bitmap? = null;
}
