package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.player.IPlayer

/**
 * createPlayer always returns null, so callers must handle a missing player.
 */
class EmptyPlayerComponent : IPlayerComponent {
    override fun createPlayer(): IPlayer? = null
}
