/*
 * Creates a text layer from the config's text and returns what addTextLayer returns, possibly
 * null.
 */
package com.calnonex.component.staticedit

import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.staticedit.bean.Layer

internal fun StaticEditor.UpdateLayoutJobCoroutine(
    newTextLayerId: String,
    relativePath: String,
    textConfig: IDynamicTextConfig
): Layer? {
    // The text must be non-null, or !! throws NullPointerException.
    return addTextLayer(newTextLayerId, relativePath, textConfig.text!!)
}
