package com.vallavan.lib.leto.main;

import android.content.Context;

import com.pelnefen.game.base.util.FileIoUtil;
import com.pelnefen.game.base.util.StorageUtil;

import java.io.File;

/** Opens the local mini-games of the main process in the game container. */
public class LetoService {
    private static LetoService instance;
    private boolean active;

    public static void init(Context context) {
        if (instance == null) instance = new LetoService();
    }

    public static LetoService getInstance() { return instance; }

    public void setActive(boolean active) { this.active = active; }

    /**
     * Starts appId's page (its index.html, with param as the query) in the game container;
     * screenOrientation chooses portrait.
     */
    public static void launch(Context context, String userId, String srcAppId, String srcParam,
                              String appId, String param, boolean standalone, boolean screenOrientation, int mode) {
        String page = FileIoUtil.toFileUrl(new File(StorageUtil.getMiniAppSourceDir(context, appId), "index.html").getPath());
        if (param != null && !param.isEmpty()) page += "?" + param;
        LetoWebContainerActivity.start(context, page, appId, standalone,
                screenOrientation ? "portrait" : "landscape", "", 0);
    }
}
