/*
 * Stores the application context taken from the given context, plus an enabled flag, as an
 * ISPProviderCallback that declares no methods of its own.
 */
package com.cydelor.slideplayersdk.provider.impl;

import android.content.Context;

import com.cydelor.slideplayersdk.provider.ISPProviderCallback;

@Deprecated
public final class ContextProviderCallback implements ISPProviderCallback {
    private final Context appContext;
    private final boolean enabled;

    public ContextProviderCallback(Context context, boolean enabled) {
        this.appContext = context.getApplicationContext();
        this.enabled = enabled;
    }

}
