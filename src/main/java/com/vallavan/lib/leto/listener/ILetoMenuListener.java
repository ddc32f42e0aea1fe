package com.vallavan.lib.leto.listener;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * @apiNote 菜单回调
 */
@Keep
public interface ILetoMenuListener {

    /**
     * @param triggerFrom the activity context trigger this event
     * @param page
     */
    void onGameCenter(Context triggerFrom, String page);

    /**
     * 
     * @param triggerFrom the activity context trigger this event
     * @param title 标题
     * @param icon 图标地址
     * @param appId 小游戏appid
     */
    void onShortCut(Context triggerFrom, String title, String icon, String appId);

}
