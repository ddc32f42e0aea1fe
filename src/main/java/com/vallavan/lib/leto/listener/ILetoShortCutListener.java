/*
 * Reports shortcut results by id: success, or failure with a message.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

/**
 * @apiNote 快捷方式
 */
@Keep
public interface ILetoShortCutListener {

    void onSuccess(String id);

    void onFail(String id, String message);
}
