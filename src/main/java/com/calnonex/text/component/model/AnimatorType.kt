/*
 * Animation kinds, each keyed by the string id used in configuration; the scale callback compares
 * the animation id against the typeValue of SCALE, SCALE_X and SCALE_Y to pick which axes to
 * scale.
 */
package com.calnonex.text.component.model

/**
 * 动画类型
 */
enum class AnimatorType(val typeValue: String) {

    KERNING("kerning"),
    BLINK("blink"),// 闪烁透明度
    SCALE("scale"), //文字缩放
    FADE("fade"),   // 渐明渐暗
    TRANSLATE("translate"),//平移动画
    TRANSLATE_Y("translate_y"),
    TRANSLATE_X("translate_x"),
    //移动遮罩动画
    CLIP("clip"),
    //无动画
    NOTHING("nothing"),

    MOVE_TO_X("move_to_x"),

    MOVE_TO_Y("move_to_y"),

    //阴影高低变化
    ELEVATION("elevation"),
    //阴影范围变化
    RADIUS("radius"),

    SCALE_X("scale_x"),

    SCALE_Y("scale_y"),

    ROTATE("rotate")
}
