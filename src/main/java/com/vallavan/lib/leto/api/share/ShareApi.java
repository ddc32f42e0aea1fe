/*
 * Handles a game's share-menu calls. updateShareMenu records withShareTicket on the shared
 * GameInfo; show, hide and getShareInfo only reply success. shareAppMessage settles a title and
 * image from params, local game files and host defaults, then posts code 0, or code 1 when that fails.
 */
package com.vallavan.lib.leto.api.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallavan.lib.leto.config.GameInfo;
import com.vallavan.lib.leto.api.AbsModule;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.interfaces.ValueStore;
import com.pelnefen.game.base.util.BaseAppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@ApiModule(names = {
        "updateShareMenu",
        "showShareMenu",
        "hideShareMenu",
        "getShareInfo",
        "shareAppMessage"
})
public class ShareApi extends AbsModule {
    private String shareUrl = "http://share.example:8711/agent.php/Front/Reg/gameSharePage";
    private GameInfo host;

    public ShareApi(Context context, GameInfo host) {
        super(context);
        this.host = host;
    }

    // A missing withShareTicket stores false; unparsable params reply code 1 and leave host
    // unchanged.
    public void updateShareMenu(String appId, String params, ValueStore onResult) {
        try {
            JSONObject data = new JSONObject(params);
            host.setWithShareTicket(data.optBoolean("withShareTicket"));
            onResult.setValue(buildResult(appId, 0, null));
        } catch (JSONException e) {
            onResult.setValue(buildResult(appId, 1, null));
            e.printStackTrace();
        }
    }

    // Replies success without touching any state.
    public void showShareMenu(String appId, String params, ValueStore onResult) {
        onResult.setValue(buildResult(appId, 0, null));
    }

    public void hideShareMenu(String appId, String params, ValueStore onResult) {
        onResult.setValue(buildResult(appId, 0, null));
    }

    public void getShareInfo(String appId, String params, ValueStore onResult) {
        onResult.setValue(buildResult(appId, 0, null));
    }

    public void shareAppMessage(final String appId, final String params, final ValueStore onResult) {
        final String appName = BaseAppUtil.getAppName(context, context.getPackageName());
        String title = null;
        String imageUrl = null;
        try {
            JSONObject data = new JSONObject(params);
            // Title from params is taken only when the key is present, so an absent key leaves it
            // null until host values are applied.
            if (data.has("title")) {
                title = data.optString("title");
            }
            if (data.has("imageUrl")) {
                imageUrl = data.optString("imageUrl");
                // Absolute http or https addresses are kept as given; anything else is treated as
                // a path that host.resolveFile maps to a file.
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    // 直接链接
                } else {
                    // 读本地文件
                    File file = host.resolveFile(context, imageUrl);
                    // An existing local file becomes its path; otherwise the host default image is
                    // used when it is non-empty.
                    if (file.exists()) {
                        imageUrl = file.getPath();
                    } else {
                        if (!TextUtils.isEmpty(host.getDefaultShareImageUrl())) imageUrl = host.getDefaultShareImageUrl();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(host.getDefaultShareImageUrl())) imageUrl = host.getDefaultShareImageUrl();
            }
            // Host values win over params: a non-empty default title replaces the params title,
            // and a non-empty share title replaces both; a non-empty share image likewise replaces
            // any image chosen above.
            if (!TextUtils.isEmpty(host.getDefaultShareTitle())) title = host.getDefaultShareTitle();
            if (!TextUtils.isEmpty(host.getShareTitle())) title = host.getShareTitle();
            if (!TextUtils.isEmpty(host.getShareImageUrl())) imageUrl = host.getShareImageUrl();

        } catch (Exception e) {
            // Any exception here, including a params parse failure, is logged and replies code 1.
            Log.w("JsApi", "downloadFile parse params exception", e);
            postResult(onResult, appId, 1, null);
            return;
        }

        // Posts code 0 once the title and image are settled.
        postResult(onResult, appId, 0, null);

    }


}
