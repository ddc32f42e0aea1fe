package com.calnonex.component.base.component.text;

/** A text item that the text component creates and renders; the view is a DynamicText. */
public interface DynamicTextItem {
}
