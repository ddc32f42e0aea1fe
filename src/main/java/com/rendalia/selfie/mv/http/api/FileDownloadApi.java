package com.rendalia.selfie.mv.http.api;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Where DownloadManager fetches a file from: the template service's download by URL. */
public interface FileDownloadApi {
    Call<ResponseBody> download(String url);
}
