/*
 * A process-wide singleton that starts the ad system. init prepares the preferences; then a
 * background task builds the config from the cache or the bundled asset, releases the init latch
 * and asks the server for the current API code. If that code differs from the saved one, or a
 * refresh is forced, it fetches the slot list and the switch settings. A successful fetch replaces
 * the live AdConfig, reruns channel initialisation and caches the response. Slot queries go to the
 * live config or the asset copy, and report off or null while no config exists.
 */
package com.cydelor.ad;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ad.errorreport.ErrorReport;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdInitialConfig;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.AdConstant;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.SPUtil;
import com.cydelor.baseevent.EventSender;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.ResponseCallback;
import com.cydelor.common.utils.DisplayUtil;
import com.cydelor.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdSdk {
    private static final int MAX_RETRY_REQUEST_COUNT = 3;
    /**
     * Static hook used by onEvent; while it is null, events are dropped.
     */
    static IOnEventListener onEventListener = null;
    private ExecutorService executorService;
    private int mRetryCount = 0;
    /**
     * Set true only at the end of the startup task; hasInited reads it.
     */
    private volatile AtomicBoolean initState = new AtomicBoolean(false);
    private Context mContext = null;
    private String mCountryCode = null;
    /**
     * Copied into the config's network-link flag by the startup task, so it must be set before
     * that task runs to take effect.
     */
    private boolean mNetworkLinkOn = true;
    private final SdkInitializer mSDKinitializer = new SdkInitializer();
    /**
     * Live config: the cache or the asset at startup, replaced by each successful server fetch;
     * null before startup.
     */
    private AdConfig mAdConfig = null;
    /**
     * The bundled asset config, kept apart so the *FromAssert getters can still reach it after a
     * server fetch replaces the live one.
     */
    private AdConfig mAdConfigAssert = null;
    /**
     * Single-use latch: await blocks until startup counts it down, and calls made after that
     * return immediately.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);
    private AdInitialConfig mAdInitialConfig;
    private String mChannel;

    private AdSdk() {
    }

    public static synchronized AdSdk getInstance() {
        // The holder class creates the instance the first time it is accessed.
        return SingletonHolder.instance;
    }

    public static void onEvent(Context context, String event, Map<String, String> param) {
        // Forwards only when a listener is set and the map is non-empty; param must not be null,
        // since its size is read.
        if (onEventListener != null && param.size() > 0) {
            DebugUtil.logV("LanrovoAdSdk", "onEvent key:" + event + " param:" + param.toString());
            onEventListener.onEvent(context, event, param);
        }
    }

    public static void setDebug(boolean isDebug) {
        DebugUtil.sIsDebug = isDebug;
    }

    /**
     * Set events listener
     *
     * @param listener listener which implements IOnEventListener interface
     */
    public static void setOnEventListener(IOnEventListener listener) {
        onEventListener = listener;
    }

    private void requestAdConfig(String apiCode) {
        requestAdList(apiCode);
        requestSwitch();
    }

    /**
     * Sends language, country (read from storage if not set, and left out if still empty), install
     * time in seconds, apiCode, the ifWise flag, and any non-null attribution fields. For example,
     * an install time of 1234567 ms is sent as 1234.
     */
    private void requestAdList(String apiCode) {
        if(TextUtils.isEmpty(mCountryCode)){
            mCountryCode = getCounty(mContext);
        }

        long installTime = CommonUtil.getFirstInstallTime(mContext) / 1000;
        Map<String, Object> map = new HashMap<>();
        map.put("language",Locale.getDefault().getLanguage());

        if (!TextUtils.isEmpty(mCountryCode)) {
            map.put("country", mCountryCode);
        }
        map.put("installTimestamp", installTime);
        map.put("apiCode",apiCode);
        map.put("ifWise",ADRetrofitManager.isWiseoelTag());
        if (!TextUtils.isEmpty(mChannel)) {
            map.put("channel", mChannel);
        }

        if(mAdInitialConfig != null){
            if(mAdInitialConfig.mNetwork != null){
                map.put("network",mAdInitialConfig.mNetwork);
            }
            if(mAdInitialConfig.mCampaign != null){
                map.put("campaign",mAdInitialConfig.mCampaign);
            }
            if(mAdInitialConfig.mAdGroup != null){
                map.put("adSet",mAdInitialConfig.mAdGroup);
            }
            if(mAdInitialConfig.mCreative != null){
                map.put("creative",mAdInitialConfig.mCreative);
            }
            if(mAdInitialConfig.mAppVersion != null){
                map.put("version",mAdInitialConfig.mAppVersion);
            }
            if(mAdInitialConfig.mAppName != null){
                map.put("appName",mAdInitialConfig.mAppName);
            }
        }

        ADRetrofitManager.getInstance().create(ADApiService.class)
                .getAdList(map).enqueue(new ResponseCallback<BaseModel<List<AdItem>>>() {
            @Override
            protected void onSuccess(BaseModel<List<AdItem>> result) {
                // A new list replaces the live config and channel initialisation reruns with it;
                // writing the cache runs off the callback thread.
                mAdConfig = new AdConfig(result.data);
                mSDKinitializer.init(mContext);
                DebugUtil.logJsonInfo("server",result.data);
                DisplayUtil.runAsync(() -> saveConfigToCache(result));

                // The code is saved only after success, so a failed fetch keeps the old code, and
                // the next version check sees a difference and requests again.
                CommonUtil.saveAdConfigApiCode(mContext,apiCode);
            }

            @Override
            protected void onFailure(String errorMsg) {
                // On failure the previous config stays in place, and an OnFailAdConfig event
                // records the error together with the country and install time.
                DebugUtil.logE("AdSdk request config fail: " + errorMsg);
                Map<String, String> params = new HashMap<>();
                params.put("error", TextUtils.isEmpty(errorMsg) ? "unknown error" : errorMsg);
                params.put("option", "country:" + mCountryCode + "---time:" + installTime);
                EventSender.INSTANCE.onEvent(mContext.getApplicationContext(), "OnFailAdConfig", params);
            }

            private void saveConfigToCache(BaseModel result){
                CommonUtil.saveAdConfigToCache(mContext,JsonUtil.toJson(result));
            }
        });
        DebugUtil.logV("request config start");
    }

    private void requestAdVersion(boolean isForceUpdate) {
        // Goes ahead only when a config exists, its network-link flag is on, and the device has a
        // network connection.
        if(mAdConfig != null && mAdConfig.getNetworkLinkTag(mContext)){
        if (!CommonUtil.isNetworkAvailable(mContext)) {
            DebugUtil.logV("network is not connected,stop request !");
            return;
        }


        ADRetrofitManager.getInstance().create(ADApiService.class)
                .getAdApiCode(mContext.getPackageName(),
                        ADRetrofitManager.isWiseoelTag())
                .enqueue(new ResponseCallback<BaseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseModel<String> baseModel) {
                        if (baseModel != null) {
                            String oldApiCode = CommonUtil.getAdConfigApiCode(mContext);
                            // The same code without force means the stored config is current, so
                            // nothing is fetched; otherwise the list and the switch are both
                            // requested with the new code.
                            if (oldApiCode.equals(baseModel.data) && !isForceUpdate) {
                                DebugUtil.logV("api code is equals : " + oldApiCode);
                            } else {
                                DebugUtil.logV("api code is difference : old %s new %s, forceRefresh = %s ", oldApiCode, baseModel.data, isForceUpdate);
                                requestAdConfig(baseModel.data);
                            }
                        } else {
                            DebugUtil.logV("request api code result is null");
                        }
                    }

                    @Override
                    protected void onFailure(String errorMsg) {
                        DebugUtil.logV("request api code fail : " + errorMsg);
                    }
                });
        DebugUtil.logV("request api code start");
    }
    }

    private void requestSwitch() {

        SwitchManager.requestAdSwitch(mContext, new SwitchManager.onResultListener() {
            @Override
            public void onRequestResult() {
                // Once the switch result arrives, the initializer applies it to the channels.
                mSDKinitializer.closeAdBySwitch(mContext);
            }
        });
    }

    public void init(Application app) {
        // Cache and error reporting are set up on every call; the rest depends on whether startup
        // has finished.
        mContext = app.getBaseContext().getApplicationContext();
        AdConstant.Cache.init(mContext);
        ErrorReport.init(mContext);
        if (AdSdk.getInstance().hasInited()) {
            DebugUtil.logV("request AdConfig when attribution change");
            String lastHashCode = CommonUtil.getAdConfigApiCode(mContext);

            // After startup, a repeat call fetches again with the saved code, but only when a
            // config exists and allows network access; otherwise nothing is requested.
            boolean isNetworkLinkTag = mAdConfig != null && mAdConfig.getNetworkLinkTag(mContext);

            if(!isNetworkLinkTag){
                return;
            }

            requestAdList(lastHashCode);
        }else {
            // Config loading is passed as the callback of SPUtil.init, so it waits until the
            // preferences are ready.
            SPUtil.init(mContext, this::startAdConfigInit);
        }
    }

    private void startAdConfigInit() {
        DisplayUtil.runAsync(() -> {
            // Channels and the cached switch come first; the cached config is loaded only when no
            // server fetch has already filled mAdConfig, and the asset config is the last
            // fallback.
            mSDKinitializer.init(mContext);
            SwitchManager.loadFromCache(mContext);
            if (mAdConfig == null) {
                mAdConfig = CommonUtil.requestAdConfigFromCache(mContext);
            }
            mAdConfigAssert = CommonUtil.requestAdConfigFromAssert(mContext);
            if (mAdConfig == null) {
                mAdConfig = mAdConfigAssert;
            }
            if(mAdConfig != null){
                // Writing this flag before requestAdVersion is what lets that method pass its
                // network-link check.
                mAdConfig.setNetworkLinkTag(mContext,mNetworkLinkOn);
            }
            // The state is set before the latch is released, so threads woken by await see
            // hasInited as true.
            initState.set(true);
            if (null != initLatch) {
                initLatch.countDown();
            }
            DebugUtil.logV("sdk has already init");
            requestAdVersion(false);
        });
        DebugUtil.logV("current sdk versionCode is : %s ", "1.33.79.9");
    }

    /*
    await start up finished
    * */
    public void await() {
        // An interrupt is caught and printed, so await can return before startup has finished.
        try {
            if (null != initLatch) {
                initLatch.await();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fixed pool on first call, one thread fewer than the CPU count with a minimum of
     * one: 8 cores give 7 threads, 1 core gives 1. Synchronized so that only one pool is ever
     * created.
     */
    public synchronized ExecutorService executorService(){
        if (null == executorService) {
            int count = Runtime.getRuntime().availableProcessors();
            int size = count > 1 ? count - 1 : 1;
            executorService = Executors.newFixedThreadPool(size);
        }

        return executorService;
    }

    public boolean hasInited() {
        return initState.get();
    }

    public AdConfig getmAdConfig() {
        return mAdConfig;
    }

    public String getCounty(Context context) {
        return CommonUtil.getCountryCode(context);
    }

    public void setCounty(Context context, String country) {
        // The override is kept in memory for the next list request and also saved to storage.
        mCountryCode = country;
        CommonUtil.saveCountryCode(context, mCountryCode);
    }

    /**
     * Set sdk Key for SDK
     *
     * @param channelId 广告平台id.
     * @param key       广告平台的key
     */
    public void setAdAppKey(int channelId, String key) {
        mSDKinitializer.setSDKKey(channelId, key);
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setAdInitialConfig(AdInitialConfig config){
        mAdInitialConfig = config;
    }

    public void setPlaceHoldImageAndIcon(int imageResId, int iconResid) {
        PlaceHoldBitmap.setPlaceHoldImage(imageResId);
        PlaceHoldBitmap.setPlaceHoldIcon(iconResid);
    }

    /*
    is ad channel init state
    * */
    public boolean hasChannelNoReady(int channelId){
        // True when the initializer does not report the channel as initialised.
        return !mSDKinitializer.hasInitialized(channelId);
    }

    /*
    is ad slot off
    * */
    public boolean isAdOff(int adSlot) {
        // A null config counts as off, the same as an unbuilt map inside AdConfig.
        if(mAdConfig == null){
            return true;
        }
        return mAdConfig.isAdOff(adSlot);
    }

    /*
    get Ad
    * */
    public AdItem getADItem(int adSlot) {
        if(mAdConfig == null){
            return null;
        }
        return mAdConfig.getADItem(adSlot);
    }

    /*
    get AdInfo
    * */
    public AdItem.AdInfo[] getAdInfo(int adSlot) {
        if(mAdConfig == null){
            return null;
        }
        return mAdConfig.getAdInfo(adSlot);
    }

    /*
    get Ad from assert
    * */
    public AdItem getADItemFromAssert(int adSlot) {
        if(mAdConfigAssert == null){
            return null;
        }
        return mAdConfigAssert.getADItem(adSlot);
    }

    /*
    get AdInfo from assert
    * */
    public AdItem.AdInfo[] getAdInfoFromAssert(int adSlot) {
        if(mAdConfigAssert == null){
            return null;
        }
        return mAdConfigAssert.getAdInfo(adSlot);
    }

    public Context getContext() {
        return mContext;
    }

    public void setmNetworkLinkOn(boolean isNetworkLink){
        // Read only by the startup task.
        mNetworkLinkOn = isNetworkLink;
    }

    private static class SingletonHolder {
        private static AdSdk instance = new AdSdk();
    }
}
