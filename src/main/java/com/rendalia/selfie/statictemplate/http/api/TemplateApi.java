/*
 * Network calls for templates. requestAlgoList sends a map of string parameters and reports to an
 * AdSlot2<String>. download fetches a URL into a named file, with a tag, content type and
 * DownLoadType, and reports to DownloadListener.
 */
package com.rendalia.selfie.statictemplate.http.api;

import android.content.Context;

import com.melnetor.callback.AdSlot2;
import com.rendalia.selfie.mv.http.api.DownloadListener;
import com.rendalia.selfie.statictemplate.http.model.DownLoadType;

import java.util.HashMap;

public interface TemplateApi {
    void requestAlgoList(Context context,
                                            HashMap<String, String> param,
                                            AdSlot2<String> callback);

    void download(String url, String fileName, String tag,int typeContent, DownLoadType downLoadType, final DownloadListener listener);
}
