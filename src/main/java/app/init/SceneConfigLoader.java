/*
 * Supplies scene configuration to the loading flow in BaseConfigLoader, sending the install
 * channel with each request and applying results through initScene on the MinovikManager
 * singleton. Network results are stored under a scene key separate from the ad config, while the
 * request time is shared with the ad loader. Unlike the ad loader, it reacts to refresh by
 * cancelling an in-flight request and starting a new one with the stored callback.
 */
package app.init;

import app.ad.model.AdInitializer;
import app.ad.model.MinovikManager;
import app.ad.model.LoadStatus;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minovik.sdk.server.AdModelDataSource;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.SpUtils;

import io.reactivex.Observable;

import retrofit2.Response;

public class SceneConfigLoader extends BaseConfigLoader {


    public SceneConfigLoader(AdModelDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public Observable<Response<ServerConfigurations>> requestServerConfig() {
        int installStatus = MinovikManager.getInstance().getInstallStatus();
        String packageName = getPackageName();
        // A null channel falls back to "Organic", sent as "organic". toLowerCase uses the default
        // locale, so "GooglePlay" is sent as "googleplay".
        String channel = AdInitializer.channel == null ? "Organic" : AdInitializer.channel;
        return dataSource.listAdSceneConfig(packageName, 0, channel.toLowerCase(), 1, installStatus);
    }

    @Override
    public Observable<Response<ServerConfigurations>> requestS3Config() {
        // Uses the same channel rule as the server request, plus the appKey; no A/B-test value is
        // sent on this path.
        String appKey = AdInitializer.appKey;
        int installStatus = MinovikManager.getInstance().getInstallStatus();
        String packageName = getPackageName();
        String channel = AdInitializer.channel == null ? "Organic" : AdInitializer.channel;
        return dataSource.getS3AdSceneConfig(packageName, 0, appKey, channel.toLowerCase(), installStatus);
    }

    @Override
    public void refresh(String count) {
        AdLog.LogD(getLogTag(), "start refreshRequestConfig");
        // Before the first requestConfig there is no stored callback and no request to renew, so
        // the refresh is ignored.
        if (requestStatus == LoadStatus.UNKNOWN) {
            AdLog.LogD(getLogTag(), "end refreshRequestConfig requestStatus == RequestStatus.UNKNOWN");
            return;
        }
        if (requestStatus == LoadStatus.LOADING) {
            AdLog.LogD(getLogTag(), "refreshRequestConfig requestStatus == RequestStatus.LOADING stop old request");
            //先停止旧的请求
            stopRequestConfig();
        }
        // Any other status, including SUCCESS and FAILED, starts a fresh request. That request
        // resets requestStatus to LOADING and can report success to the callback again.
        requestConfig(callback);
    }

    private void stopRequestConfig() {
        AdLog.LogD(getLogTag(), "stop request");
        // Disposes only the latest subscription, so the cancelled request delivers no result; a
        // retry already scheduled on RetryScheduler is not touched here.
        if (subscription != null) {
            if (!subscription.isDisposed()) {
                AdLog.LogD(getLogTag(), "stop request dispose");
                subscription.dispose();
            }
        }
    }
    @Override
    public boolean applyConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener) {
        // The given listener is dropped and null is passed, as in the ad loader.
        return MinovikManager.getInstance().initScene(channelList, null);
    }

    @Override
    public boolean applyAndPersistConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener) {
        boolean initBid = MinovikManager.getInstance().initScene(channelList, failedListener);
        if (initBid) {
            // Stored only after initScene accepts the configuration; loadCachedConfig reads this
            // JSON back.
            SpUtils.putAdScene(new Gson().toJson(channelList));
            SpUtils.putRequestTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public String getLocalConfigFileName() {
        return "SceneConfig.json";
    }

    @Override
    public String getSplashConfigFileName() {
        return "SplashSceneConfig.json";
    }

    @Override
    public boolean loadCachedConfig() {
        AdLog.LogD(getLogTag(), "start load loadConfigServerCache ad config.");
        String bootScene = SpUtils.getAdScene();
        if (!TextUtils.isEmpty(bootScene)) {
            ServerConfigurations parse = parseJson(bootScene, ServerConfigurations.class);
            return MinovikManager.getInstance().initScene(parse, null);
        }
        return false;
    }


    @Override
    public String getLogTag() {
        return "InitSceneConfig";
    }
}
