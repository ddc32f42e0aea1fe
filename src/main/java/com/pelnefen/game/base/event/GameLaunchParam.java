package com.pelnefen.game.base.event;

import com.pelnefen.game.base.bean.GameModel;
import com.vallavan.lib.leto.LetoScene;

/** A game's start asked by another game, handed to Leto to be started again. */
public class GameLaunchParam extends RestartGameEvent {
    private GameModel gameModel;

    public GameLaunchParam(String callerAppId, String appId) {
        super(callerAppId, callerAppId, appId, null);
    }

    public void setAppId(String appId) { this.appId = appId; }

    public void setLaunchPath(String launchPath) { this.appPath = launchPath; }

    public void setFromAppId(String fromAppId) { this.srcAppId = fromAppId; }

    public void setExtraInfo(String extraInfo) { this.extraData = extraInfo; }

    public void setGameModel(GameModel gameModel) { this.gameModel = gameModel; }

    public void setScene(LetoScene scene) { this.scene = scene; }

    public void setClientKey(String clientKey) { this.clientKey = clientKey; }
}
