package com.cydelor.common.network.download;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Fetches a file by its full url, streamed. */
public interface BaseService {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
