/*
 * Player component registered by the application, where each createPlayer call returns a new
 * PlayerManager.
 */
package com.calnonex.player.component

import com.calnonex.component.base.component.player.IPlayerComponent
import com.calnonex.component.base.component.player.IPlayer

class PlayerComponentProvider : IPlayerComponent {
    override fun createPlayer(): IPlayer {
        return PlayerManager()
    }
}
