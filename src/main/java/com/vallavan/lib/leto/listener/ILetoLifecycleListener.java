/*
 * Lifecycle callbacks that each receive only an appId: exit, loaded, launched, paused and resumed.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

/**
 * @apiNote 小游戏声明周期
 */
@Keep
public interface ILetoLifecycleListener {
    void onLetoAppExit(String appId);

    void onLetoAppLoaded(String appId);

    void onLetoAppLaunched(String appId);

    void onLetoAppPaused(String appId);

    void onLetoAppResumed(String appId);
}
