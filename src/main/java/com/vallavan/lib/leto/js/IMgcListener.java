/*
 * Callbacks that MgcJavascriptBridge forwards most page requests to: user checks and sync, code
 * retrieval, adding, cancelling and listing favorites, recent games, and APK download.
 */
package com.vallavan.lib.leto.js;

import androidx.annotation.Keep;

@Keep
public interface IMgcListener {


    void verificationUser();

    void checkUser();

    void syncUserInfo();

    void getCode();

    void addFavorites(String gameId);

    void cancelFavorites(String gameId);

    void getRecentList();

    void getFavoritesList();

    /**
     * mgc游戏点击
     *
     * @param gameId
     */
    void startGame(String gameId);

    /**
     * 应用下载
     *
     * @param url
     */
    void downloadApk(String url);

}
