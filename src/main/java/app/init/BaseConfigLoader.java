/*
 * Drives config loading with a fallback chain. requestConfig asks the subclass's server endpoint
 * on IO threads, and a failed result first applies the cached copy. It then retries through
 * RetryScheduler while shouldRetry holds and the counter is not at five; otherwise it asks the S3
 * endpoint, and if that fails too it tries the bundled asset file before reporting onError.
 * requestStatus is the shared state that keeps callbacks consistent: once it is SUCCESS, later
 * fallbacks neither report success again nor report an error. Subclasses supply the endpoints,
 * file names and how a configuration is applied and persisted.
 */
package app.init;

import app.ad.loader.RetryScheduler;
import app.ad.model.AdInitializer;
import app.ad.model.LoadStatus;
import app.ads.report.AdEventTracker;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minovik.sdk.InitCallback;
import com.minovik.sdk.mediation.MediationUtil;
import com.minovik.sdk.server.AdModelDataSource;
import com.minovik.sdk.server.ServerConfigurations;
import com.minovik.sdk.utils.AdLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Response;

public abstract class BaseConfigLoader implements ConfigLoaderHook {
    public final AdModelDataSource dataSource;
    /**
     * Kept so that scheduled retries and refresh can call requestConfig again with the same
     * listener.
     */
    public InitCallback callback;
    /**
     * Stays UNKNOWN until the first requestConfig call; SceneConfigLoader.refresh uses that to
     * ignore refreshes before any load.
     */
    public LoadStatus requestStatus = LoadStatus.UNKNOWN;
    /**
     * Holds only the latest request, and loadS3Config overwrites it, so disposing it cancels
     * whichever of the two requests is current.
     */
    public Disposable subscription;
    /**
     * Decides whether onConfigFailure retries the server or moves on to S3; a thrown error, a
     * non-200 HTTP status, or a body code of 500 or 401 sets it to true.
     */
    public boolean shouldRetry = false;
    public final RetryScheduler retryCounter = new RetryScheduler();

    public BaseConfigLoader(AdModelDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void requestConfig(InitCallback callback) {
        this.callback = callback;
        AdLog.LogD(getLogTag(), "init requestConfig requestStatus: " + requestStatus);
        // Resetting to LOADING lets callbackInitSuccess report success again after a retry or
        // refresh, even if an earlier attempt had already succeeded.
        requestStatus = LoadStatus.LOADING;
        subscription = requestServerConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                response -> {
                    onConfigResponse(callback, response);
                },
                throwable -> onConfigError(callback, throwable)
        );
    }

    private void onS3ConfigError(InitCallback callback, Throwable throwable) {
        AdLog.LogE(getLogTag(), "requestConfig get S3 config onError = " + throwable.getMessage());
        handleInitFailure(throwable.getMessage(), callback);
    }

    private void onS3ConfigResponse(InitCallback callback, Response<ServerConfigurations> response) {
        String errorMsg;
        if (response != null) {
            AdLog.LogD(getLogTag(), "requestConfig url S3: " + response.raw().request().url());
        }
        if (response != null && response.code() == 200) {
            ServerConfigurations body = response.body();
            AdLog.LogD(getLogTag(), "requestConfig get S3 config success body = " + body);
            // The listener sets requestStatus to FAILED when a channel fails, but a true result
            // still leads straight to callbackInitSuccess, which moves FAILED to SUCCESS.
            boolean applied = applyAndPersistConfig(body, channelName -> markInitFailed(channelName));
            if (applied) {
                callbackInitSuccess(callback);
                AdEventTracker.logEvent(MediationUtil.getContext(), "ad_init_success_by_s3");
                return;
            } else {
                errorMsg = "initBid fail";
            }
        } else {
            // A null response gets a fixed message, so handleInitFailure still runs and the
            // bundled asset is still tried.
            errorMsg = response != null ? response.message() : "unkown error";
            AdLog.LogE(getLogTag(), "requestConfig get S3 config onError : " + errorMsg);
        }

        handleInitFailure(errorMsg, callback);
    }

    private void onConfigError(InitCallback callback, Throwable throwable) {
        // A thrown error always counts as retryable.
        shouldRetry = true;
        onConfigFailure(throwable.getMessage(), callback);
    }
    private void markInitFailed(String failedChannelName) {
        // The failed channel's name is ignored; only the status changes, and the logged text is
        // fixed.
        requestStatus = LoadStatus.FAILED;
        AdLog.LogE(getLogTag(),
                "requestConfig get S3 config onError : initBid fail.");
    }

    private void onConfigResponse(InitCallback callback, Response<ServerConfigurations> response) {
        if (response != null) {
            AdLog.LogD(getLogTag(), "requestConfig url: " + response.raw().request().url());
        }
        if (response != null && response.code() == 200) {
            ServerConfigurations body = response.body();
            AdLog.LogD(getLogTag(), "requestConfig request server config onResponse: " + body);
            // Passes no channel listener, unlike the S3 path, so markInitFailed is not used for
            // server results.
            boolean wasSuccess = applyAndPersistConfig(body, null);
            if (wasSuccess) {
                AdLog.LogD(getLogTag(), "requestConfig request server config onSuccess and retry times is : " + retryCounter.failedCount);
                callbackInitSuccess(callback);
            } else {
                final String errorMessage;
                if (body != null) {
                    // A false result is classified by the body. A non-200 body code is retryable
                    // only when it is 500 or 401, so a 403 leaves shouldRetry as it was. A 200
                    // body with null data, or any other case, gets a message without touching
                    // shouldRetry.
                    if (body.getCode() != 200) {
                        errorMessage = "body.getCode() == " + body.getCode();

                        shouldRetry = body.getCode() == 500 || body.getCode() == 401;
                    } else {
                        if (body.getData() == null) {
                            errorMessage = "body.getData() == null";
                        } else {
                            errorMessage = "body null";
                        }
                    }
                } else {
                    errorMessage = "body null";
                }

                onConfigFailure(errorMessage, callback);
            }
        } else {
            // Non-200 HTTP statuses, such as 503, are always treated as retryable.
            shouldRetry = true;
            onConfigFailure(response != null ? response.message() : "unkown error", callback);
        }
    }

    public final RetryScheduler.RetryCallback retryCallback = new RetryScheduler.RetryCallback() {
        @Override
        public void onRetry() {
            // Uses the stored callback field, so the retry reports to whoever made the most recent
            // requestConfig call.
            requestConfig(callback);
        }
    };

    public final void onConfigFailure(String msg, InitCallback callback) {
        AdLog.LogE(getLogTag(), "requestConfig request server config onFailure: " + msg + ", retry times is : " + retryCounter.failedCount);
        // Applying the cached copy first lets the app run on the last good configuration while
        // retries or the S3 request continue. Success is reported only once, because later
        // successes return early in callbackInitSuccess.
        if (requestStatus != LoadStatus.SUCCESS) {
            boolean bid = loadCachedConfig();
            if (bid) {
                callbackInitSuccess(callback);
            }
        }

        // retry the server request until the fifth failure, then fall back to the S3 config
        if (shouldRetry && retryCounter.failedCount != 5) {
            // The callback re-enters requestConfig. When shouldRetry is false, the else branch
            // asks S3 at once without any retry.
            retryCounter.scheduleRetry(Schedulers.computation(), retryCallback);
        } else {
            loadS3Config(callback);
        }
    }


    public final void callbackInitSuccess(InitCallback callback) {
        AdLog.LogD(getLogTag(), "callbackInitSuccess requestStatus: " + requestStatus);
        // Guards against double reporting: the cached-config path and a later server or S3 success
        // within one request both reach here, and only the first calls onSuccess.
        if (requestStatus == LoadStatus.SUCCESS) {
            return;
        }
        requestStatus = LoadStatus.SUCCESS;
        if (callback != null) callback.onSuccess();
    }

    /**
     * Applies configuration without any network request, trying the cache first and then the
     * bundled asset; it neither changes requestStatus nor calls a callback.
     */
    public boolean loadAdConfig() {
        AdLog.LogD(getLogTag(), "start load loadServerOrLocalCache ad config.");
        boolean initBid = loadCachedConfig();
        if (initBid) {
            return true;
        }
        AdLog.LogD(getLogTag(), "cache body is null.");
        return loadLocalConfig(getLocalConfigFileName());
    }

    public final void handleInitFailure(String errorMsg, InitCallback callback) {
        // The bundled asset is the last fallback. Only if it also fails is requestStatus set to
        // FAILED and onError called with code 0 and the message.
        if (requestStatus != LoadStatus.SUCCESS) {
            if (loadLocalConfig(getLocalConfigFileName())) {
                callbackInitSuccess(callback);
                AdEventTracker.logEvent(MediationUtil.getContext(), "ad_init_success_by_local_config");
                return;
            }
            com.minovik.sdk.utils.Error error = new com.minovik.sdk.utils.Error(0, errorMsg, 0);
            if (requestStatus != LoadStatus.SUCCESS) {
                AdLog.LogD(getLogTag(), "callbackInitError requestStatus: " + requestStatus);
                requestStatus = LoadStatus.FAILED;
                if (callback != null) callback.onError(error);
            }
            AdEventTracker.logEvent(MediationUtil.getContext(), "ad_init_fail");

        } else {
            // Reached when an earlier step, such as the cached copy in onConfigFailure, already
            // succeeded, so no error is reported.
            AdEventTracker.logEvent(MediationUtil.getContext(), "ad_init_success_by_cache");
        }
    }

    public String getPackageName() {
        // AdInitializer.appId wins. The context's package name is used only when appId is null or
        // empty, and the result can still be empty when no context is available.
        String packageName = AdInitializer.appId;
        if (TextUtils.isEmpty(packageName) && MediationUtil.getContext() != null) {
            packageName = MediationUtil.getContext().getPackageName();
        }
        return packageName;
    }

    public final void loadS3Config(InitCallback callback) {
        // No schedulers are set, so the S3 request subscribes on the calling thread, which is the
        // IO thread that delivered the server result.
        subscription = requestS3Config()
                .subscribe(
                response -> onS3ConfigResponse(callback, response),
                throwable -> onS3ConfigError(callback, throwable)
        );
    }

    public abstract Observable<Response<ServerConfigurations>> requestServerConfig();

    public abstract Observable<Response<ServerConfigurations>> requestS3Config();

    /**
     * Applies a network result and stores it for loadCachedConfig; the listener, when given,
     * receives the name of a failed channel.
     */
    public abstract boolean applyAndPersistConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener);
    
    /**
     * Applies a cached or bundled configuration without storing it.
     */
    public abstract boolean applyConfig(ServerConfigurations channelList, AdInitializer.ChannelListener failedListener);

    public abstract String getLocalConfigFileName();

    public abstract String getSplashConfigFileName();

    /**
     * Reads back the copy written by applyAndPersistConfig and applies it; returns false when
     * nothing is stored.
     */
    public abstract boolean loadCachedConfig();
    
    /**
     * Lines are joined without separators. That is harmless for JSON but would merge tokens split
     * across lines. A parse failure passes null to applyConfig. The reader is closed before returning.
     */
    public boolean loadLocalConfig(String fileName) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        try {
            InputStream inputStream = MediationUtil.getContext().getResources().getAssets().open(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            // InputStreamReader without a charset decodes with the platform default, which is
            // UTF-8 on Android.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            ServerConfigurations parse = parseJson(stringBuilder.toString(), ServerConfigurations.class);
            boolean initBid = applyConfig(parse, null);
            if (initBid) {
                AdLog.LogD(getLogTag(), "init load local ad config success.");
                return true;
            }
        } catch (IOException e) {
            AdLog.LogD(getLogTag(), "init load " + fileName + " ad exception: " + e);
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        AdLog.LogD(getLogTag(), "init load local ad config fail.");
        return false;
    }

    /**
     * Any Gson exception is logged and null is returned instead of being thrown, so callers pass
     * null on to initBid or initScene. Gson also yields null for empty input.
     */
    public <T> T parseJson(String data, Class<T> type){
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(data, type);
        } catch (Exception e) {
            AdLog.LogE(getLogTag(), "parseObject Exception = " + e);
        }
        return t;
    }
}
