/*
 * Mutable holder for one text animation's timing, scale range, looping, direction, easing and
 * target layer; with every default left in place it describes a zero-duration animation with
 * linear easing.
 */
package com.calnonex.text.component.model

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

class TextAnimationConfig {
    var id: String? = null //Anim id
    var startTime: Long = 0 //动画开始执行的时间
    var duration: Long = 0 //动画执行持续的时间
    var loop: Boolean = false //动画循环是否开启
    var startScale: Float = 0f //开始位置的缩放值
    var endScale: Float = 0f //结束的却放值
    var delay: Long = 0 //循环内该进场动画开始执行的延时值
    var repeatCount: Int = 0 //循环内该进场动画执行的次数
    var direction: AnimationDirectionType = AnimationDirectionType.NONE
    /**
     * Each instance gets its own LinearInterpolator unless one is assigned.
     */
    var interpolator: Interpolator = LinearInterpolator()
    var contentType: AnimatorContentType? = null
    var layerIndex: Int = 0
}
