/*
 * Collects ad network app keys by numeric SDK id and starts each network's SDK once when
 * init(Context) is called. setSDKKey must be called first. init walks the stored keys in ascending
 * id order, skips empty keys, and hands each one to a private dispatcher. The dispatcher records
 * every id it handles in mInitializedSDKs, so repeated init calls do nothing. It also sets a flag
 * in mSdkStatus, which hasInitialized reads. Only the Facebook, Google, Vungle, TTAD and AppLovin
 * ids start anything.
 */
package com.cydelor.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.cydelor.ad.utils.DebugUtil;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleApiClient;
import com.vungle.warren.error.VungleException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class SdkInitializer {

    public static final int SDK_OTHER = -1;
    public static final int SDK_FACEBOOK = 1;
    public static final int SDK_ALTAMOB = 2;
    public static final int SDK_GOOGLE = 3;
    public static final int SDK_MOPUB = 5;
    public static final int SDK_INMOBI = 8;
    public static final int SDK_ELVIVIA = 9;
    public static final int SDK_VUNGLE = 10;
    public static final int SDK_BAIDU = 11;
    public static final int SDK_INTOWOW = 12;
    public static final int SDK_MOBPOWER = 15;
    public static final int SDK_SMAATO = 19;
    public static final int SDK_TTAD = 20;
    public static final int SDK_APPLOVIN = 21;

    /**
     * Keys set by setSDKKey, indexed by SDK id. SparseArray.append replaces the value when the id
     * already exists, so the last key set for an id wins.
     */
    public SparseArray<String> mMapSDKId = new SparseArray<>();

    /**
     * Ids already handled by the dispatcher, whether or not their start succeeded. An id listed
     * here is never started again.
     */
    private final ArrayList<Integer> mInitializedSDKs = new ArrayList<>();
    /**
     * Flags read by hasInitialized. Facebook, Google and AppLovin are set true as soon as their
     * start is issued. Vungle is set true only in its success callback, and TTAD only once its
     * synchronous call returns.
     */
    private final HashMap<Integer, Boolean> mSdkStatus = new HashMap<>();

    public SdkInitializer() {

    }

    public void setSDKKey(int sdkId, String sdkKey) {
        mMapSDKId.append(sdkId, sdkKey);
    }

    public void init(Context context) {
        int sdkSize = mMapSDKId.size();
        // keyAt walks ids in ascending order, so with keys for ids 21 and 1, Facebook (1) starts
        // before AppLovin (21).
        for (int i = 0; i < sdkSize; i++) {
            int sdkId = mMapSDKId.keyAt(i);
            String sdkKey = mMapSDKId.get(sdkId);

            DebugUtil.logV("SdkInitializer: sdkType = " + sdkId + ", channel = " + AdConfig.getTypeString(sdkId, -2)
                    + ", appId = " + sdkKey);

            // Ids with a null or empty key are logged but never reach the dispatcher. They stay
            // out of mInitializedSDKs, so a key set later can still start them.
            if (!TextUtils.isEmpty(sdkKey)) {
                init(context, sdkId, sdkKey);
            }
        }
    }

    public void closeAdBySwitch(Context ctx) {

    }

    private void init(Context context, int sdkType, String sdkKey) {
        if (context == null) {
            return;
        }
        if (mInitializedSDKs.contains(sdkType)) {
            return;
        }
        // The id is recorded before the switch, so an id with no case, or whose start throws,
        // still counts as handled and is skipped on later calls.
        mInitializedSDKs.add(sdkType);
        switch (sdkType) {
            case SDK_FACEBOOK:
                mSdkStatus.put(SDK_FACEBOOK, true);
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(result -> Log.e("AdSdk",
                                "FBAudienceNetwork initialed, isTestMode: " + AdSettings.isTestMode(context)))
                        .initialize();
                break;
            case SDK_GOOGLE:
                mSdkStatus.put(SDK_GOOGLE, true);
                if (AdSdk.getInstance().getmAdConfig() != null) {
                    // The completion tag is cleared before the start so that it turns true only
                    // from the AdMob completion callback below.
                    AdSdk.getInstance().getmAdConfig().setInitializationCompleteTag(context, false);
                }
                // An IllegalArgumentException from MobileAds.initialize is only logged, and the
                // status flag set above stays true.
                try {
                    MobileAds.initialize(context
                            , initializationStatus -> {
                                if (AdSdk.getInstance().getmAdConfig() != null) {
                                    AdSdk.getInstance().getmAdConfig().setInitializationCompleteTag(context, true);
                                }
                                Log.e("AdSdk", "---AdMob onInitializationComplete----");
                            });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                break;
            case SDK_VUNGLE:
                // Starts false so that hasInitialized reports Vungle only after onSuccess. onError
                // leaves it false.
                mSdkStatus.put(SDK_VUNGLE, false);
                // verify vungle base url
                verifyVungleBaseUrl();
                Vungle.init(sdkKey, context, new InitCallback() {
                    @Override
                    public void onSuccess() {
                        mSdkStatus.put(SDK_VUNGLE, true);
                        Log.e("AdSdk", "Vungle initial success");
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String s) {

                    }

                    @Override
                    public void onError(VungleException error) {
                        Log.e("AdSdk", "Vungle initial failed: " + error.getLocalizedMessage());
                    }
                });
                break;
            case SDK_TTAD:
                mSdkStatus.put(SDK_TTAD,false);
                TTAdManagerHolder.init(context, sdkKey);
                mSdkStatus.put(SDK_TTAD,true);
                Log.e("AdSdk", "TTAD Pungle initial success");
                break;
            case SDK_APPLOVIN:
                mSdkStatus.put(SDK_APPLOVIN,true);
                try {
                    AppLovinSdk.initializeSdk(context, configuration -> {
                        Log.e("AdSdk", "APPLovin onSdkInitialized");
                    });
                    // Runs right after initializeSdk is issued, not inside its callback. An
                    // exception from either call is only logged.
                    AppLovinSdk.getInstance(context).getSettings().setVerboseLogging(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the private static BASE_URL of VungleApiClient by reflection and may overwrite it with
     * a fixed https endpoint. A missing field or denied access is only logged, and the client is
     * left as it was.
     */
    private void verifyVungleBaseUrl() {
        try {
            Field fld = VungleApiClient.class.getDeclaredField("BASE_URL");
            fld.setAccessible(true);
            String baseUrl = (String) fld.get(null);

            if (TextUtils.isEmpty(baseUrl) || !baseUrl.startsWith("https") || !baseUrl.startsWith("http")) {
                fld.set(null, "https://ads.api.vungle.com/");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the sdk was initialized
     */
    public boolean hasInitialized(int sdkType) {
        // Returns true only when a flag exists and is true. Ids never started, and Vungle before
        // onSuccess, give false.
        Boolean isInitSuccess = mSdkStatus.get(sdkType);
        if (isInitSuccess != null && isInitSuccess) {
            return true;
        }
        String sdkKey = mMapSDKId.get(sdkType);

        return false;
    }
}
