/*
 * Builds, for one animation frame, a clip rectangle that uncovers a text item's padded bounds in
 * proportion to a progress value along the configured direction. In the OUT stage the rectangle is
 * stored in the animator's exit clip map under index before its edges are set. Coordinates are
 * truncated to Int, and a direction without a branch throws.
 */
package com.calnonex.text.component.animation

import android.graphics.Rect
import com.calnonex.text.component.model.AnimationDirectionType
import com.calnonex.text.component.model.AnimatorStageType
import com.calnonex.text.component.model.TextAnimationConfig
import com.calnonex.text.component.model.TextInfo

private class DynamicTextAnimatorClipLambda(
    private val animatorStageType: AnimatorStageType,
    private val animator: DynamicTextAnimator,
    private val index: Int,
    private val animatorInfo: TextAnimationConfig,
    private val textInfo: TextInfo
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        val clipRect = Rect(0, 0, 0, 0)
        // The same Rect object is put in the map and then changed in place, so the stored entry
        // ends up with the bounds computed below; in other stages the rect is not kept.
        if (animatorStageType == AnimatorStageType.OUT) {
            animator.getExitClipRects().put(index, clipRect)
        }
        when (animatorInfo.getDirection()) {
            AnimationDirectionType.LEFT_TO_RIGHT -> {
                clipRect.bottom = (textInfo.getBottom() + animator.getPaddingBottom()).toInt()
                clipRect.top = (textInfo.getTop() - animator.getPaddingTop()).toInt()
                clipRect.left = (textInfo.getLeft() - animator.getPaddingLeft()).toInt()
                // The left edge stays put and the right edge grows: with width 100, left and right
                // padding 10 each, and value 0.5, right = left + 60.
                clipRect.right = clipRect.left + ((textInfo.getWidth() + animator.getPaddingRight() + animator.getPaddingLeft()) * (value)).toInt()
            }
            AnimationDirectionType.RIGHT_TO_LEFT -> {
                clipRect.bottom = (textInfo.getBottom() + animator.getPaddingBottom()).toInt()
                clipRect.top = (textInfo.getTop() - animator.getPaddingTop()).toInt()
                clipRect.right = (textInfo.getRight() + animator.getPaddingRight()).toInt()
                // The right edge stays put and the left edge moves left by the same padded width
                // times value.
                clipRect.left = clipRect.right - ((textInfo.getWidth() + animator.getPaddingRight() + animator.getPaddingLeft()) * (value)).toInt()
            }
            AnimationDirectionType.CENTER_TO_LEFT_AND_RIGHT -> {
                // The total revealed width, later split evenly on both sides of a center x.
                val clipWidth = ((textInfo.getWidth() + animator.getPaddingRight() + animator.getPaddingLeft()) * (value)).toInt()
                val mediaInfo = animator.getMediaInfo()
                // The center x depends on the vertical align string: "center" takes half the
                // layout width, "right" takes the text item's midpoint, and any other value takes
                // half the padded text width measured from 0.
                when (mediaInfo.getVerticalAlign()) {
                    "center" -> {
                        clipRect.left = (animator.getStaticLayout().width * 0.5f).toInt()
                    }
                    "right" -> {
                        clipRect.left = (textInfo.getLeft() + textInfo.getWidth() * 0.5f).toInt()
                    }
                    else -> {
                        clipRect.left = ((textInfo.getWidth() + animator.getPaddingRight() + animator.getPaddingLeft()) * 0.5F).toInt()
                    }
                }
                // The center is copied into right so that both edges can spread outward from it: a
                // center of 200 with a clipWidth of 60 gives 170 to 230.
                clipRect.right = clipRect.left
                clipRect.left = (clipRect.left - (clipWidth * 0.5f)).toInt()
                clipRect.right = (clipRect.right + (clipWidth * 0.5f)).toInt()
                clipRect.bottom = (textInfo.getBottom() + animator.getPaddingBottom()).toInt()
                clipRect.top = (textInfo.getTop() - animator.getPaddingTop()).toInt()
            }
            AnimationDirectionType.BOTTOM_TO_TOP -> {
                clipRect.right = (textInfo.getRight() + animator.getPaddingRight()).toInt()
                clipRect.bottom = (textInfo.getBottom() + animator.getPaddingBottom()).toInt()
                clipRect.left = (textInfo.getLeft() - animator.getPaddingLeft()).toInt()
                // The bottom stays put and the top rises by the padded height times value.
                clipRect.top = clipRect.bottom - ((textInfo.getHeight() + animator.getPaddingBottom() + animator.getPaddingTop()) * (value)).toInt()
            }
            else -> {
                // Any direction without a branch above, such as TOP_TO_BOTTOM or
                // CENTER_TO_TOP_AND_BOTTOM, throws IllegalArgumentException.
                throw IllegalArgumentException("scale_x 不支持${animatorInfo.getDirection()}方向变化")
            }
        }
    }
}
