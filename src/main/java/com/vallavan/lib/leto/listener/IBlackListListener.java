/*
 * Reports a blacklist check: a boolean on success, or a code and a message on failure.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

@Keep
public interface IBlackListListener {
    void inBlackList(boolean isInBlackList);

    void onFail(String code, String msg);
}
