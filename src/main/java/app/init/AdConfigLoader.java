/*
 * Supplies the bidding ad configuration to the shared loading flow in BaseConfigLoader. It picks
 * the server and S3 endpoints, using an A/B-test variant when stored A/B-test info is present.
 * Every fetched, cached or bundled configuration is applied through initBid on the MinovikManager
 * singleton. Successful network results are stored as JSON with a request time, and
 * loadCachedConfig reads that same JSON back, so the write and the read must stay in step.
 */
package app.init;

import app.ad.model.AdInitializer;
import app.ad.model.MinovikManager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minovik.sdk.server.AdModelDataSource;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;
import com.minovik.sdk.utils.SpUtils;

import io.reactivex.Observable;

import retrofit2.Response;

public class AdConfigLoader extends BaseConfigLoader {

    public AdConfigLoader(AdModelDataSource dataSource) {
        super(dataSource);
    }
    
    @Override
    public Observable<Response<ServerConfigurations>> requestS3Config() {
        // A non-empty A/B-test value selects the variant endpoint, and a null or empty one falls
        // back to the appKey endpoint. Each '#' becomes '-', so "exp#2" is sent as "exp-2".
        String abTest = SpUtils.getAdAbTestInfo();
        {
            AdLog.LogD(getLogTag(), "requestConfig getAdAbTestInfo = " + abTest);
            String appKey = AdInitializer.appKey;
            if (abTest != null && !abTest.isEmpty()) {
                if (abTest.contains("#")) {
                    abTest = abTest.replaceAll("#", "-");
                }
                return dataSource.getABTestS3AdModelConfig(getPackageName(), 0, abTest);
            } else {
                return dataSource.getS3AdModelConfig(getPackageName(), 0, appKey);
            }
        }
    }

    @Override
    public Observable<Response<ServerConfigurations>> requestServerConfig() {
        int installStatus = MinovikManager.getInstance().getInstallStatus();
        AdLog.LogD(getLogTag(), "requestConfig isNewUser = " + installStatus);
        String abTest = SpUtils.getAdAbTestInfo();
        {
            AdLog.LogD(getLogTag(), "requestConfig getAdAbTestInfo = " + abTest);
            String appKey = AdInitializer.appKey;
            // Unlike the S3 request, the A/B-test value goes to the server unchanged, with any '#'
            // kept, together with the retry count and install status.
            if (abTest != null && !abTest.isEmpty()) {
                return dataSource.listAdModelConfigV2(getPackageName(), 0, appKey, AdInitializer.retryCount, abTest, installStatus);
            } else {
                return dataSource.listAdModelConfigNewV2(getPackageName(), 0, appKey, AdInitializer.retryCount, installStatus);
            }

        }
    }
    
    /**
     * Does nothing, so a refresh on the ad loader never starts a new request.
     */
    @Override
    public void refresh(String count) {
    }

    @Override
    public boolean applyConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener) {
        // The given listener is dropped and null is passed, so channel failures on this path are
        // not reported back.
        return MinovikManager.getInstance().initBid(channelList, null);
    }

    @Override
    public boolean applyAndPersistConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener) {
        boolean initBid = MinovikManager.getInstance().initBid(channelList, failedListener);
        if (initBid) {
            // The configuration is saved only after initBid accepts it, so one that failed to
            // apply is not cached here; loadCachedConfig parses this JSON.
            SpUtils.putAdConfig(new Gson().toJson(channelList));
            SpUtils.putRequestTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public String getLocalConfigFileName() {
        return "AdConfig.json";
    }

    @Override
    public String getSplashConfigFileName() {
        return "SplashAdConfig.json";
    }

    @Override
    public boolean loadCachedConfig() {
        AdLog.LogD(getLogTag(), "start load loadConfigServerCache ad config.");
        String cachedConfig = SpUtils.getAdConfig();
        if (!TextUtils.isEmpty(cachedConfig)) {
            // parseJson returns null on malformed JSON, and that null is handed to initBid, whose
            // result becomes the return value.
            ServerConfigurations parse = parseJson(cachedConfig, ServerConfigurations.class);
            return MinovikManager.getInstance().initBid(parse, null);
        }
        return false;
    }

    @Override
    public String getLogTag() {
        return "InitAdConfig";
    }
}
