/*
 * Callback for an app event given as two strings; zzb passes name and info.
 */
package com.google.android.gms.ads.internal.gmsg;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AppEventGmsgListener {
    void onAppEvent(String str, String str2);
}
