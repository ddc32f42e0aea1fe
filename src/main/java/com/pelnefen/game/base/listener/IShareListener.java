/*
 * Two callbacks telling whether a share completed or was cancelled.
 */
package com.pelnefen.game.base.listener;

import androidx.annotation.Keep;

@Keep
public interface IShareListener {
    void onComplete();

    void onCancel();
}
