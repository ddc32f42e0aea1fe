package com.cydelor.service;

import android.content.Context;

import com.cydelor.advanceditor.editbase.shop.mvp.model.QueryParam;
import com.cydelor.advanceditor.editbase.util.NetworkUtil;

import java.util.List;

/**
 * Base of the app's service clients: plain GET requests to https://host/path?query, answered with
 * the body text (null when the request fails). The system property service.server, when set,
 * replaces "https://host", pointing the services at another server.
 */
public abstract class BaseServer {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;

    public BaseServer(Context context) {
        this.context = context;
    }

    protected String get(String host, String path, List<QueryParam> queryParams) {
        StringBuilder url = new StringBuilder(System.getProperty("service.server", "https://" + host)).append(path);
        char separator = '?';
        for (QueryParam param : queryParams) {
            url.append(separator).append(param);
            separator = '&';
        }
        return NetworkUtil.request(context, url.toString(), null, null);
    }
}
