/*
 * Forwards an app-event message to an AppEventGmsgListener, taking the event name and info from
 * the parameter map.
 */
package com.google.android.gms.ads.internal.gmsg;

import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.internal.ads.zzzc;

import java.util.Map;

@zzzc
public final class zzb implements GmsgHandler<Object> {
    private final AppEventGmsgListener zzcuu;

    public zzb(AppEventGmsgListener appEventGmsgListener) {
        this.zzcuu = appEventGmsgListener;
    }

    @Override
    public final void onGmsg(Object obj, Map<String, String> map) {
        String str = map.get("name");
        // Without a name nothing is forwarded; a missing "info" is still passed on as null.
        if (str == null) {
            zze.zzdi("App event with no name parameter.");
        } else {
            this.zzcuu.onAppEvent(str, map.get("info"));
        }
    }
}
