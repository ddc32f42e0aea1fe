/*
 * Callback pair returning a LoginResultBean on success, or a code and message on failure.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

import com.pelnefen.game.base.bean.LoginResultBean;

@Keep
public interface SyncUserInfoListener {
    void onSuccess(LoginResultBean user);
    void onFail(String code, String message);
}
