package com.calnonex.player.component

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cydelor.slideplayersdk.view.SPSlideView
import com.calnonex.component.base.component.player.IPlayerView

/** The MV screens' player area: a frame whose first child is the slide view PlayerManager attaches to. */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IPlayerView {
    init {
        addView(SPSlideView(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
