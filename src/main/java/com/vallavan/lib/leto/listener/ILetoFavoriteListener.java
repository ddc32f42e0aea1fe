package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

@Keep
public interface ILetoFavoriteListener {
    /**
     * @apiNote 收藏事件
     * @param appId this app's appid
     */
    void onFavorite(String appId);

    /**
     * @apiNote 取消收藏
     * @param appId this app's appid
     */
    void unFavorite(String appId);
}
