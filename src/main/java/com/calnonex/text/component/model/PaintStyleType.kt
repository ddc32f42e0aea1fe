package com.calnonex.text.component.model

/**
 * 文字绘制style
 */
enum class PaintStyleType(val typeValue: String) {

    /**
     * 同时绘制文字外部线框和内部填充颜色
     */
    OUTLINE_FILL("outline_fill"),

    /**
     * 只绘制文字内部填充颜色，并且忽略外部线框设置
     */
    FILL("fill"),

    /**
     * 只绘制文字外部线框，并且忽略内部填充颜色
     */
    OUT_FILL("outline")
}
