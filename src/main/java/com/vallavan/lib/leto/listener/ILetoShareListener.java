/*
 * Share callbacks, each told the SHARE_PLATFORM in use: start, cancel, result, and error with its
 * Throwable.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.SHARE_PLATFORM;

/**
 * @apiNote 分享回调
 */
@Keep
public interface ILetoShareListener {

    void onStart(SHARE_PLATFORM mCurrentPlatform);

    void onCancel(SHARE_PLATFORM mCurrentPlatform);

    void onResult(SHARE_PLATFORM mCurrentPlatform);

    void onError(SHARE_PLATFORM mCurrentPlatform, Throwable throwable);

}
