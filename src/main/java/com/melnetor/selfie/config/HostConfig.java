/*
 * Picks beta or formal backend hosts once and pushes the choice into each networked module. Beta
 * applies in debug mode or when the version code is 10000 or more, so 10000 is beta and 9999 is
 * formal unless debug mode is on.
 */
package com.melnetor.selfie.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melnetor.util.AppHelper2;
import com.cydelor.common.utils.AppUtils;
import com.lanrovo.compoent.cloudalgo.common.CloudAlgoConfig;
import com.lanrovo.component.cloudalgo.filter.CloudConfig;
import com.cydelor.iaa.sdk.AdSdkFacade;
import com.cydelor.service.update.UpdateChecker;
import com.cydelor.service.user.PushRegServer;
import com.cydelor.shop.extension.model.ShopApiManager;
import com.cydelor.sticker.server.StickerServer;

public class HostConfig {
    //beta or formal
    public static void applyHostMode(Context context) {
        int versionCode = AppUtils.getVersionCode(context);
        boolean isBeta = AppHelper2.debugMode || versionCode >= 10000;

        if (isBeta) {
            Log.e("HostProperty", "HostProperty mode = BETA");
        } else {
            Log.e("HostProperty", "HostProperty mode = FORMAL");
        }

        //Set host mode for specify module
        ShopApiManager.setBetaMode(isBeta);
        // The campaign host is set before initAds so that the ad SDK starts against the chosen
        // host.
        AdSdkFacade.setCampaign(isBeta
                ? "http://adslot.beta.vendor.example"
                : "https://adslot.vendor.example");
        AdSdkFacade.initAds(context);
        UpdateChecker.setBeta(isBeta);
        StickerServer.useBetaServer(isBeta);    //Use beta sticker server or not
        PushRegServer.setUseBetaHost(isBeta);
        CloudAlgoConfig.getInstance().setHost(isBeta
                ? "https://image-beta.vendor.example"
                : "https://image.vendor.example");
        CloudConfig.getInstance().setHost(isBeta
                ? "https://image-beta.vendor.example"
                : "https://image.vendor.example");
        // HTTPS for the cloud algorithm host is turned on only from Build.VERSION_CODES.LOLLIPOP
        // onward, whichever host mode was chosen.
        CloudAlgoConfig.getInstance().setUseHttps(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

}
