package com.calnonex.player.component

import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.player.Player2

class PlayerComponentProvider : IPlayerComponent {
    /**
     * Each call returns a new PlayerManager; nothing here is shared between players.
     */
    override fun createPlayer(): Player2 {
        return PlayerManager()
    }
}
