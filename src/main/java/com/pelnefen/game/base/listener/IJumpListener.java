/*
 * Callbacks reporting, per app id, a finished download or an error, plus launch with its
 * GameModel.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.GameModel;

@Keep
public interface IJumpListener {
    void onDownloaded(String appId);

    void onLaunched(GameModel info);

    void onError(String appId, JumpError error, String message);
}
