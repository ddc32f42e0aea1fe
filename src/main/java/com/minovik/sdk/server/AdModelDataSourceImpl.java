/*
 * Builds each config request as a GET URL from a host, a path and name/value query pairs, leaving
 * out any pair whose value is null. One Retrofit interface, created on first use, runs that
 * absolute URL synchronously inside Observable.fromCallable. The call therefore happens on the
 * subscriber's thread, and the Response comes back even when the server answers with an error
 * status. The list requests go to the service host. The S3 requests build a file path under the
 * static host from the package name, the platform, and the A/B group or channel.
 */
package com.minovik.sdk.server;

import com.minovik.sdk.MinovikSdk;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Asks the ad server (MinovikSdk.getHost()) and its static copy (MinovikSdk.getStaticHost()) over
 * HTTP; each request runs when its Observable is subscribed.
 */
public class AdModelDataSourceImpl implements AdModelDataSource {

    interface Api {
        @GET
        Call<ServerConfigurations> get(@Url HttpUrl url);
    }

    private Api api;

    private Api api() {
        if (api == null) {
            api = new Retrofit.Builder().baseUrl(base(MinovikSdk.getHost()))
                    .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
        }
        return api;
    }

    /**
     * Adds a trailing slash so later path segments go after the host's last segment instead of
     * replacing it, e.g. "h/api" becomes "h/api/".
     */
    private static HttpUrl base(String host) {
        return HttpUrl.get(host.endsWith("/") ? host : host + "/");
    }

    /**
     * params alternate name and value, and the i + 1 bound drops a trailing name that has no
     * value. A null abTest leaves abTest out of the query, and the int platform 2 is sent as "2"
     * through String.valueOf.
     */
    private Observable<Response<ServerConfigurations>> request(String host, String path, Object... params) {
        return Observable.fromCallable(() -> {
            // addPathSegments splits on "/" and encodes each piece, so "adModel/p/1-B.json"
            // becomes three segments.
            HttpUrl.Builder url = base(host).newBuilder().addPathSegments(path);
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] != null) {
                    url.addQueryParameter((String) params[i], String.valueOf(params[i + 1]));
                }
            }
            // execute() blocks until the answer arrives, and an I/O failure thrown here reaches
            // the subscriber's onError.
            return api().get(url.build()).execute();
        });
    }

    @Override
    public Observable<Response<ServerConfigurations>> listAdModelConfigNewV2(String packageName, int platform, String appKey, int retryCount, int installStatus) {
        // version and countryCode are read from MinovikSdk when this method is called, not when
        // the Observable is subscribed.
        return request(MinovikSdk.getHost(), "v2/adModel/list", "packageName", packageName, "platform", platform,
                "appKey", appKey, "retryCount", retryCount, "newUser", installStatus, "version", MinovikSdk.getVersion(),
                "countryCode", MinovikSdk.getCountryCode());
    }

    @Override
    public Observable<Response<ServerConfigurations>> listAdModelConfigV2(String packageName, int platform, String appKey, int retryCount, String abTest, int installStatus) {
        return request(MinovikSdk.getHost(), "v2/adModel/list", "packageName", packageName, "platform", platform,
                "appKey", appKey, "retryCount", retryCount, "abTest", abTest, "newUser", installStatus,
                "version", MinovikSdk.getVersion(), "countryCode", MinovikSdk.getCountryCode());
    }

    @Override
    public Observable<Response<ServerConfigurations>> getS3AdModelConfig(String packageName, int platform, String appKey) {
        // Package p and platform 1 give adModel/p/1.json, and appKey still goes along as a query
        // parameter.
        return request(MinovikSdk.getStaticHost(), "adModel/" + packageName + "/" + platform + ".json", "appKey", appKey);
    }

    @Override
    public Observable<Response<ServerConfigurations>> getABTestS3AdModelConfig(String packageName, int platform, String abTest) {
        return request(MinovikSdk.getStaticHost(), "adModel/" + packageName + "/" + platform + "-" + abTest + ".json");
    }

    @Override
    public Observable<Response<ServerConfigurations>> listAdSceneConfig(String packageName, int platform, String channel, int version, int installStatus) {
        // version here is the caller's argument, not MinovikSdk.getVersion().
        return request(MinovikSdk.getHost(), "v2/adScene/list", "packageName", packageName, "platform", platform,
                "channel", channel, "version", version, "newUser", installStatus, "countryCode", MinovikSdk.getCountryCode());
    }

    @Override
    public Observable<Response<ServerConfigurations>> getS3AdSceneConfig(String packageName, int platform, String appKey, String channel, int installStatus) {
        // Channel c on platform 1 reads adScene/p/1-c.json.
        return request(MinovikSdk.getStaticHost(), "adScene/" + packageName + "/" + platform + "-" + channel + ".json",
                "appKey", appKey, "newUser", installStatus);
    }
}
