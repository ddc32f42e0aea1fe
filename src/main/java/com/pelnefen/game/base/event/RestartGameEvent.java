package com.pelnefen.game.base.event;

import com.vallavan.lib.leto.LetoScene;

/** Asks for a game to be started again (a jump from one game to another). */
public class RestartGameEvent {
    protected String appId, channelId, srcAppId, appPath, clientKey, extraData;
    protected LetoScene scene = LetoScene.DEFAULT;

    public RestartGameEvent(String channelId, String srcAppId, String appId, String appPath) {
        this.channelId = channelId;
        this.srcAppId = srcAppId;
        this.appId = appId;
        this.appPath = appPath;
    }

    public String getAppId() { return appId; }

    public String getChannelId() { return channelId; }

    public String getSrcAppId() { return srcAppId; }

    public String getAppPath() { return appPath; }

    public LetoScene getScene() { return scene; }

    public String getClientKey() { return clientKey; }

    public String getExtraData() { return extraData; }
}
