/*
 * Two no-argument callbacks, onConfirm and onCancel, kept by @Keep.
 */
package com.vallavan.lib.leto.listener;

import androidx.annotation.Keep;

@Keep
public interface IExitListener {
    void onConfirm();

    void onCancel();
}
