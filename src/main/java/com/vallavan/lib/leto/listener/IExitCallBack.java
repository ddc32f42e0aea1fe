/*
 * One callback, show, that is handed a Context.
 */
package com.vallavan.lib.leto.listener;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface IExitCallBack {
    void show(Context context);
}
