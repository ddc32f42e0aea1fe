package com.pelnefen.game.base.event;

import com.pelnefen.game.base.bean.GameModel;
import com.vallavan.lib.leto.LetoScene;

/** A game asks (over EventBus) for another game to start: the game and where the call comes from. */
public class StartGameEvent extends GameModel {
    private String appId, fromAppId, callerAppId, launchPath, extraInfo, clientKey;
    private LetoScene scene = LetoScene.DEFAULT;

    public String getAppId() { return appId; }

    public String getFromAppId() { return fromAppId; }

    public String getCallerAppId() { return callerAppId; }

    public String getLaunchPath() { return launchPath; }

    public String getExtraInfo() { return extraInfo; }

    public LetoScene getScene() { return scene; }

    public String getClientKey() { return clientKey; }
}
