/*
 * Computes, for one animation progress value from 0 to 1, the visible rectangle of a single text
 * element. The rectangle grows from zero size to the text bounds widened by the TextAnimation
 * paddings. The AnimatorInfo direction picks which edge stays fixed and which one moves. During
 * the ENTER stage the rectangle is stored in textAnimation.rects under index, so other code
 * reading that map sees the edges set here.
 */
package com.calnonex.text.component.animation

import android.graphics.Rect
import com.calnonex.text.component.model.AnimationDirectionType
import com.calnonex.text.component.model.AnimatorInfo
import com.calnonex.text.component.model.AnimatorStageType
import com.calnonex.text.component.model.TextInfo

internal class TextAnimationRectLambda(
    private val animatorStageType: AnimatorStageType,
    private val textAnimation: TextAnimation,
    private val index: Int,
    private val animatorInfo: AnimatorInfo,
    private val textInfo: TextInfo
) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        val rect = Rect(0, 0, 0, 0)
        if (animatorStageType == AnimatorStageType.ENTER) {
            // The rect goes into the map before its edges are set; the map holds this same object,
            // so the edges assigned below are what readers of rects get.
            textAnimation.rects.put(index, rect)
        }
        when (animatorInfo.direction) {
            AnimationDirectionType.RIGHT_TO_LEFT -> {
                rect.bottom = (textInfo.bottom + textAnimation.getBottomPadding()).toInt()
                rect.top = (textInfo.top - textAnimation.getTopPadding()).toInt()
                rect.right = (textInfo.right + textAnimation.getRightPadding()).toInt()
                // Example: width 100, left and right padding 10 each, and p1 0.5 give a width of
                // 60, so left sits 60 pixels left of the padded right edge.
                val width =
                    ((textInfo.width + textAnimation.getRightPadding() + textAnimation.getLeftPadding()) * p1).toInt()
                rect.left = rect.right - width
            }
            AnimationDirectionType.LEFT_TO_RIGHT -> {
                rect.bottom = (textInfo.bottom + textAnimation.getBottomPadding()).toInt()
                rect.top = (textInfo.top - textAnimation.getTopPadding()).toInt()
                rect.left = (textInfo.left - textAnimation.getLeftPadding()).toInt()
                val width =
                    ((textInfo.width + textAnimation.getRightPadding() + textAnimation.getLeftPadding()) * p1).toInt()
                rect.right = rect.left + width
            }
            AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT -> {
                // The centre line depends on the media alignment: for "center" it is half the
                // StaticLayout width; for "right" it is the middle of this text's own bounds;
                // otherwise it is half the padded text width measured from zero.
                val width =
                    ((textInfo.width + textAnimation.getRightPadding() + textAnimation.getLeftPadding()) * p1).toInt()
                //1.获取对齐方式
                if (textAnimation.getMediaInfo().alignment == "center") {
                    //居中
                    rect.left = (textAnimation.getStaticLayout().width * 0.5f).toInt()
                } else if (textAnimation.getMediaInfo().alignment == "right") {
                    //靠右
                    rect.left =
                        (textInfo.left + textInfo.width * 0.5f).toInt()
                } else {
                    //靠左
                    rect.left =
                        ((textInfo.width + textAnimation.getRightPadding() + textAnimation.getLeftPadding()) * 0.5f).toInt()
                }
                // rect.right briefly holds the centre, then both edges move out by half the width;
                // for example, centre 60 and width 40 give left 40 and right 80.
                rect.right = rect.left
                rect.left = (rect.left - width * 0.5f).toInt()
                rect.right = (rect.right + width * 0.5f).toInt()
                rect.bottom = (textInfo.bottom + textAnimation.getBottomPadding()).toInt()
                rect.top = (textInfo.top - textAnimation.getTopPadding()).toInt()
            }
            AnimationDirectionType.BOTTOM_TO_TOP -> {
                rect.right = (textInfo.right + textAnimation.getRightPadding()).toInt()
                rect.bottom = (textInfo.bottom + textAnimation.getBottomPadding()).toInt()
                rect.left = (textInfo.left - textAnimation.getLeftPadding()).toInt()
                // Height grows upward from the padded bottom edge; at p1 0 the top equals the
                // bottom and nothing is revealed.
                val height =
                    ((textInfo.height + textAnimation.getBottomPadding() + textAnimation.getTopPadding()) * p1).toInt()
                rect.top = rect.bottom - height
            }
            else -> {
                // Only the four directions above are handled; any other direction throws when the
                // first frame runs.
                throw IllegalArgumentException("scale_x 不支持${animatorInfo.direction}方向变化")
            }
        }
    }
}
