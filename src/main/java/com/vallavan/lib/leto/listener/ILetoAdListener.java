/*
 * Ad event callbacks, each given an id, an ADType and an event string: request, load with a
 * success flag and a message, shown, click and reward.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.ad.bean.ADType;

/**
 * @apiNote 广告事件返回
 */
@Keep
public interface ILetoAdListener {

    void onRequest(String id, ADType type, String event);

    void onLoad(String id, ADType type, String event, boolean isSuccess, String msg);

    void onShown(String id, ADType type, String event);

    void onClick(String id, ADType type, String event);

    void onReward(String id, ADType type, String event);
}
