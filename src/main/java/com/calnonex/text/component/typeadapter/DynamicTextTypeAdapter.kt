package com.calnonex.text.component.typeadapter

import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.utils.json.SerializeAdapter
import com.calnonex.text.component.model.TextElement

/** Reads a saved text config (IDynamicTextConfig) as the text view's TextElement. */
class DynamicTextTypeAdapter : SerializeAdapter<IDynamicTextConfig, TextElement>(TextElement::class.java)
