package com.minovik.sdk.server;

import io.reactivex.Observable;
import retrofit2.Response;

/**
 * The ad server's config requests. The "S3" ones read the static copy the server publishes for
 * when its service does not answer.
 */
public interface AdModelDataSource {

    Observable<Response<ServerConfigurations>> listAdModelConfigNewV2(String packageName, int platform, String appKey, int retryCount, int installStatus);

    Observable<Response<ServerConfigurations>> listAdModelConfigV2(String packageName, int platform, String appKey, int retryCount, String abTest, int installStatus);

    Observable<Response<ServerConfigurations>> getS3AdModelConfig(String packageName, int platform, String appKey);

    Observable<Response<ServerConfigurations>> getABTestS3AdModelConfig(String packageName, int platform, String abTest);

    Observable<Response<ServerConfigurations>> listAdSceneConfig(String packageName, int platform, String channel, int version, int installStatus);

    Observable<Response<ServerConfigurations>> getS3AdSceneConfig(String packageName, int platform, String appKey, String channel, int installStatus);
}
