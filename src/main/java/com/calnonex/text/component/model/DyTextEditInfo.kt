package com.calnonex.text.component.model

import com.calnonex.component.base.component.text.DynamicText
import com.calnonex.component.base.component.text.IDyTextEditInfo

/** A dynamic-text layer as the editor lists it. */
class DyTextEditInfo : IDyTextEditInfo {
    override var id: String = "-1"
    override var type: String = "dyText"
    override var info: DynamicText? = null
}
