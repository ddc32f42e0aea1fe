package com.vallavan.lib.leto;

import android.content.Context;
import android.text.TextUtils;

import com.pelnefen.game.base.bean.GameModel;
import com.pelnefen.game.base.event.RestartGameEvent;
import com.pelnefen.game.base.util.FileIoUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.main.LetoWebContainerActivity;

import java.io.File;

/** Opens an unpacked game's page in the game container. */
public class GameStarter {

    /** Sharing from games goes through the system's share sheet here; nothing to start. */
    public static void initShareSdk(Context context) {
    }

    /** The game center (the game container) is part of this app. */
    public static boolean hasMiniGameSdk() {
        return true;
    }

    public static boolean isGameReady(Context context, String appId) {
        return new File(StorageUtil.getMiniAppSourceDir(context, appId), "index.html").exists();
    }

    /** The game's page: its index.html, with the launch path's query when one is given. */
    public static String getGamePage(Context context, String appId, String appPath) {
        String page = FileIoUtil.toFileUrl(new File(StorageUtil.getMiniAppSourceDir(context, appId), "index.html").getPath());
        if (!TextUtils.isEmpty(appPath) && appPath.contains("?")) page += appPath.substring(appPath.indexOf('?'));
        return page;
    }

    public static void startGameActivity(Context context, String channelId, String srcAppId, String appId, String appPath,
                                         boolean isStandalone, RestartGameEvent event, LetoScene scene, String clientKey,
                                         String extraData) {
        startGameActivity(context, appId, appPath, isStandalone, null, LetoConst.PACKAGE_TYPE_CACHE);
    }

    public static void startGameActivity(Context context, String appId, String appPath, boolean isStandalone,
                                         GameModel model, int packageType) {
        String orientation = model != null && model.getDeviceOrientation() == 2 ? "landscape" : "portrait";
        LetoWebContainerActivity.start(context, getGamePage(context, appId, appPath), appId, isStandalone,
                orientation, model == null ? "" : model.getIcon(), packageType);
    }
}
