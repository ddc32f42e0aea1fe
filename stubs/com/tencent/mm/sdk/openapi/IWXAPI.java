// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Hands a request or an answer carried by the intent to the handler; false when it has none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
