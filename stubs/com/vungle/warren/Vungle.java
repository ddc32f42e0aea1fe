/* Stand-in for Vungle's SDK entry point: initialisation with an app id succeeds. */
package com.vungle.warren;

import android.content.Context;
import android.text.TextUtils;

import com.vungle.warren.error.VungleException;

public class Vungle {
    public static void init(String appId, Context context, InitCallback callback) {
        if (TextUtils.isEmpty(appId) || context == null) {
            callback.onError(new VungleException("App id or context is missing"));
        } else {
            callback.onSuccess();
        }
    }
}
