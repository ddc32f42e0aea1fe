/*
 * Text-edit layer record whose id defaults to "-1"; its animation config must be assigned before
 * it is read.
 */
package com.calnonex.text.component.model

import com.calnonex.component.base.component.text.AnimationConfig
import com.calnonex.component.base.component.text.LayerInfo

/**
 * 文字编辑信息
 */
class TextEditInfo: LayerInfo {
    override var id: String = "-1"
    override var type: String = "textEdit"
    lateinit var info: AnimationConfig
}
