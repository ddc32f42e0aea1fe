package com.vallavan.lib.leto.config;

import android.content.Context;

import com.pelnefen.game.base.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The running game's settings: who plays it, how it was opened, and its details from the server. */
public class GameInfo {
    private final String appId;
    private final String userId;
    private boolean standaloneGame, collect, liked, kpAd, more, cps, withShareTicket;
    private String iconUrl, clientKey, apkUrl, apkPackageName, appName, splashPic, shareUrl, shareMsg, shareTitle;
    private int scene, containerType, shareType;
    private JSONObject launchOptions = new JSONObject();
    private final List<ConfigListener> configListeners = new ArrayList<>();

    public GameInfo(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() { return appId; }

    public String getUserId() { return userId; }

    public boolean isStandaloneGame() { return standaloneGame; }

    public void setStandaloneGame(boolean standaloneGame) { this.standaloneGame = standaloneGame; }

    public String getIconUrl() { return iconUrl; }

    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }

    public void setScene(int scene) { this.scene = scene; }

    public void setClientKey(String clientKey) { this.clientKey = clientKey; }

    public void setContainerType(int containerType) { this.containerType = containerType; }

    public void setApkUrl(String apkUrl) { this.apkUrl = apkUrl; }

    public void setApkPackageName(String apkPackageName) { this.apkPackageName = apkPackageName; }

    public String getAppName() { return appName; }

    public void setAppName(String appName) { this.appName = appName; }

    public void setCps(int cps) { this.cps = cps == 1; }

    public void setSplashPic(String splashPic) { this.splashPic = splashPic; }

    public void setKpAd(int kpAd) { this.kpAd = kpAd == 1; }

    public void setMore(int more) { this.more = more == 1; }

    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }

    public void setShareMsg(String shareMsg) { this.shareMsg = shareMsg; }

    public void setShareTitle(String shareTitle) { this.shareTitle = shareTitle; }

    public String getShareTitle() { return shareTitle; }

    /** The server names no share picture of its own. */
    public String getShareImageUrl() { return null; }

    public String getDefaultShareTitle() { return appName; }

    public String getDefaultShareImageUrl() { return iconUrl; }

    public void setWithShareTicket(boolean withShareTicket) { this.withShareTicket = withShareTicket; }

    /** Suggested games are shown where the server allows more games for this one. */
    public boolean isGuessYouLikeEnabled() { return more; }

    public void addConfigListener(ConfigListener listener) { configListeners.add(listener); }

    /** A file of the game's package, by its path inside the package. */
    public File resolveFile(Context context, String path) {
        return new File(StorageUtil.getMiniAppSourceDir(context, appId), path.startsWith("/") ? path.substring(1) : path);
    }

    public void setShareType(int shareType) { this.shareType = shareType; }

    public void setCollect(int collect) { this.collect = collect == 1; }

    public boolean isCollected() { return collect; }

    public void setLiked(boolean liked) { this.liked = liked; }

    /** The folder of the game's files, ending in a separator. */
    public String getMiniAppDir(Context context) {
        return new File(StorageUtil.getLetoAppDir(context), appId).getAbsolutePath() + File.separator;
    }

    /** The folder of the game's package, ending in a separator: the prefix of paths inside it. */
    public String getBasePath(Context context) {
        return StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath() + File.separator;
    }

    /** How the game was opened, as its onAppShow event tells it: the scene and the client key. */
    public JSONObject getLaunchOptions() {
        return launchOptions;
    }

    public void update() {
        JSONObject options = new JSONObject();
        try {
            options.put("scene", scene);
            options.put("clientKey", clientKey == null ? "" : clientKey);
        } catch (JSONException ignored) {
        }
        launchOptions = options;
        for (ConfigListener listener : new ArrayList<>(configListeners)) listener.onConfigChanged();
    }
}
